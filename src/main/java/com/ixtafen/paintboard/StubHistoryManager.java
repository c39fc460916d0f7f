/*
 * Counts committed steps without storing any pixels: commit and redo raise the depth and undo
 * lowers it, and undo and redo return null rather than a repainted area. canRedo is always false,
 * isOverflowed reports the same as canUndo, and reset sets the depth back to zero.
 */
package com.ixtafen.paintboard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class StubHistoryManager implements HistoryManager {
    private int depth;

    @Override
    public void markDirty(float left, float top, float right, float bottom) {
    }

    @Override
    public void setMemoryLimit(long byteLimit) {
    }

    @Override
    public void setDirtyListener(DirtyListener listener) {

    }

    @Override
    public void clearDirty() {

    }

    @Override
    public void setTarget(Bitmap targetBitmap, Canvas targetCanvas) {
    }

    @Override
    public boolean canUndo() {
        return depth > 0;
    }

    @Override
    public boolean canRedo() {
        return false;
    }

    @Override
    public Rect undo() {
        --depth;
        return null;
    }

    @Override
    public Rect redo() {
        ++depth;
        return null;
    }

    @Override
    public void release() {
    }

    @Override
    public void reset(ResetType resetType) {
        depth = 0;
    }

    @Override
    public boolean isOverflowed() {
        return canUndo();
    }

    @Override
    public void commit() {
        depth++;
    }
}
