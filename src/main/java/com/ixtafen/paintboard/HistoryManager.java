/*
 * Contract for undo and redo over a bitmap painted in place: regions are marked dirty while
 * drawing and committed as one step, and undo or redo return the area they repainted. A memory
 * limit bounds what is kept.
 */
package com.ixtafen.paintboard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public interface HistoryManager {
    void setDirtyListener(DirtyListener listener);

    enum ResetType { CLEAR, REBASE, RESTORE }

    void markDirty(float left, float top, float right, float bottom);

    void clearDirty();

    void setTarget(Bitmap bitmap, Canvas canvas);

    boolean canUndo();

    boolean canRedo();

    Rect undo();

    Rect redo();

    void release();

    void reset(ResetType type);

    void setMemoryLimit(long limit);

    boolean isOverflowed();

    void commit();

    interface DirtyListener {
        void onDirtyRect(Rect dirtyRect);
    }
}
