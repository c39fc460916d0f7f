/*
 * Records undo history for a bitmap that is painted in place. While drawing, callers widen a dirty
 * rectangle, and commit copies that region of the target into a snapshot pushed on the undo stack.
 * Undo rebuilds the undone area by drawing the base image, or clearing it, and then replaying
 * every older snapshot that overlaps it; redo redraws the stored snapshot. When snapshot bytes
 * pass the memory limit, the oldest snapshots are merged into a full-size base bitmap and dropped,
 * so later undos still rebuild correct pixels. setTarget must come before markDirty or commit,
 * which read the target's size.
 */
package com.ixtafen.paintboard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.os.SystemClock;
import android.util.SparseArray;

import java.util.ArrayDeque;

public class BitmapHistoryManager implements HistoryManager {
    /**
     * Static, so ids keep growing across instances.
     */
    private static int nextId = 1;

    /**
     * Pixels beneath every snapshot still on the undo stack: either a REBASE copy of the target or
     * the accumulation of evicted snapshots. Null means the history starts from transparent.
     */
    private Bitmap baseBitmap;
    private Canvas baseCanvas;
    private Bitmap targetBitmap;
    private Canvas targetCanvas;
	/**
	 * Ids ordered oldest first. Commits and undo both work at the tail, so iterating from the head
	 * replays history in commit order.
	 */
	private ArrayDeque<Integer> undoStack = new ArrayDeque<>();
    private ArrayDeque<Integer> redoStack = new ArrayDeque<>();
    private DirtyListener dirtyListener;
	private Rect dirtyRect = new Rect();

    /**
     * Each snapshot holds its region as it looked right after its commit, not before it.
     */
    private final SparseArray<Bitmap> snapshots = new SparseArray<>();
    private static final Rect clipRect = new Rect();

    private long byteLimit;
    private long bytesUsed;
    private boolean overflowed;

    /**
     * Area touched by the last undo or redo. The same object is returned every time and is left
     * unchanged when a stack is empty, so callers should copy it if they keep it.
     */
    private Rect lastRect = new Rect();
    private static final Rect tmpRect = new Rect();
    private Paint paint = new Paint();

    /**
     * Holds {left, top, width, height} per id, so undo can test overlap and redo can place the
     * bitmap.
     */
    private final SparseArray<int[]> entryBounds = new SparseArray<>();

    public BitmapHistoryManager() {
        // SRC makes snapshot draws replace pixels, alpha included, instead of blending, which
        // replaying full-state snapshots requires.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        baseCanvas = new Canvas();
    }

    @Override
    public void markDirty(float left, float top, float right, float bottom) {
        // Left and top are truncated and right and bottom rounded up, so fractional edges are
        // covered; e.g. (10.4, 5.7, 20.2, 30.1) unions in (10, 5, 21, 31). Rect.union ignores an
        // empty argument and adopts the argument when this rect is empty. Negative left or top are
        // clamped only in commit.
        dirtyRect.union((int) left, (int) top, (int) Math.ceil(right), (int) Math.ceil(bottom));
        dirtyRect.right = Math.min(dirtyRect.right, targetBitmap.getWidth());
        dirtyRect.bottom = Math.min(dirtyRect.bottom, targetBitmap.getHeight());
    }

    @Override
    public void clearDirty() { dirtyRect.setEmpty(); }

    @Override
    public void setTarget(Bitmap targetBitmap, Canvas targetCanvas) {
        // Drops the old surface's history first and then its base, since both describe pixels of
        // the previous target.
        release();
        this.targetBitmap = targetBitmap;
        this.targetCanvas = targetCanvas;
        if (baseBitmap != null) {
            baseCanvas.setBitmap(null);
            baseBitmap.recycle();
            baseBitmap = null;
        }
    }

    @Override
    public boolean canUndo() {
        return !undoStack.isEmpty();
    }

    @Override
    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    @Override
    public Rect undo() {
    	if (!undoStack.isEmpty()) {
            undoStep();
        }
    	return lastRect;
    }

    private void undoStep() {
        // The undone entry moves to redo with its snapshot kept, so redo can repaint it.
        int topId = undoStack.removeLast();
        redoStack.add(topId);
        long startTime = SystemClock.elapsedRealtime();
        // set clipRect
        setRectFromBounds(entryBounds.get(topId), clipRect);
        targetCanvas.save();
        // Only the undone entry's area is rebuilt; drawing outside it is clipped away.
        targetCanvas.clipRect(clipRect);
        lastRect.set(clipRect);
        if (baseBitmap == null) {
            // Without a base, the region starts out transparent before replaying.
            targetCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }else {
            targetCanvas.drawBitmap(baseBitmap, 0, 0, paint);
        }

        int drawnCount=0;
        // Replays the remaining entries oldest to newest and skips those that miss the clip. Later
        // snapshots overwrite earlier ones, which leaves the state from before the undone commit.
        for (int id :undoStack){
            int[] bounds = entryBounds.get(id);
            setRectFromBounds(bounds, tmpRect);
            if (tmpRect.intersect(clipRect)) {
                Bitmap bm = snapshots.get(id);
                targetCanvas.drawBitmap(bm, bounds[0], bounds[1], paint);
                drawnCount++;
            }
        }
        targetCanvas.restore();
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        Logger.info(String.format("undo draw/total: %d/%d, elapseTime: %d ms", drawnCount, undoStack.size(), elapsed));
    }

    private void setRectFromBounds(int[] bounds, Rect rect) {
        rect.set(bounds[0], bounds[1], bounds[0] + bounds[2], bounds[1] + bounds[3]);
    }

    @Override
    public Rect redo() {
        if (!redoStack.isEmpty()) {
            redoStep();
        }
        return lastRect;
    }

    private void redoStep() {
        int topId = redoStack.removeLast();
        int[] bounds = entryBounds.get(topId);
        Bitmap bm = snapshots.get(topId);
        // The snapshot already holds that commit's after-state, so one draw restores it.
        targetCanvas.drawBitmap(bm, bounds[0], bounds[1], paint);
        undoStack.add(topId);
        lastRect.set(bounds[0], bounds[1], bounds[0] + bm.getWidth(), bounds[1] + bm.getHeight());
    }

	@Override
	public void release(){
        for (int id: undoStack){
            Bitmap bm = snapshots.get(id);
            if (bm != null) {
                bm.recycle();
            }
        }
		snapshots.clear();
		undoStack.clear();
        redoStack.clear();
		targetCanvas = null;
		targetBitmap = null;
        entryBounds.clear();
        bytesUsed = 0;
        Logger.info("release");
	}

	@Override
	public void reset(ResetType resetType) {
        undoStack.clear();
        redoStack.clear();
        entryBounds.clear();
        snapshots.clear();
        if (resetType == ResetType.REBASE) {
            // REBASE makes a mutable ARGB_8888 copy of the target the new base, so undo cannot go
            // back past this point. Other types keep any existing base.
            baseBitmap = targetBitmap.copy(Bitmap.Config.ARGB_8888, true);
            baseCanvas.setBitmap(baseBitmap);
        }
        bytesUsed = 0;
        // isOverflowed reports false until the next eviction.
        overflowed = false;
	}

	@Override
	public void setMemoryLimit(long byteLimit){
	    this.byteLimit = byteLimit;
	}

	@Override
	public boolean isOverflowed() {
		return overflowed;
	}

    @Override
    public void setDirtyListener(DirtyListener listener) {
        this.dirtyListener = listener;
    }

    @Override
	public void commit() {
	    // Nothing has been marked since the last clearDirty. commit does not clear dirtyRect;
	    // clearDirty resets it.
	    if (dirtyRect.isEmpty()) {
	        return;
        }
        // Clamps to the target; e.g. dirty (-5, 10, 120, 40) on a 100x100 target becomes (0, 10,
        // 100, 40).
        dirtyRect.left = Math.max(dirtyRect.left, 0);
        dirtyRect.top = Math.max(dirtyRect.top, 0);
        dirtyRect.right = Math.min(dirtyRect.right, targetBitmap.getWidth());
        dirtyRect.bottom = Math.min(dirtyRect.bottom, targetBitmap.getHeight());
        // A region wholly left of or above the target is empty once clamped.
        if (dirtyRect.isEmpty()) {
            Logger.error("invalidate dirty bounds:" + dirtyRect.toString());
            return;
        }
        saveSnapshot();
        if (dirtyListener != null) {
            // The listener gets the clamped dirtyRect object itself, after the snapshot is stored.
            dirtyListener.onDirtyRect(dirtyRect);
        }
	}

	private void saveSnapshot() {
        // A new commit invalidates everything undone, so those snapshots are recycled and their
        // bytes subtracted.
        while (!redoStack.isEmpty()) {
            int id = redoStack.pop();
            entryBounds.remove(id);
            Bitmap b = snapshots.get(id);
            bytesUsed -= getBitmapBytes(b);
            b.recycle();
            snapshots.delete(id);
        }

        Bitmap bitmap = captureDirtyRegion();
	    if (bitmap == null) {
	        // 第一次尝试失败, 清理历史缓存
            evictUntil(0.5f);
            // After freeing down to half the limit, capture is tried once more. If it fails again,
            // nothing is recorded for this commit.
            bitmap = captureDirtyRegion();
            if (bitmap == null) {
                Logger.error("saveHistoryInner failed");
                return;
            }
        }

        bytesUsed += getBitmapBytes(bitmap);
        // Width and height come from the captured bitmap itself.
        entryBounds.put(nextId, new int[] { dirtyRect.left, dirtyRect.top, bitmap.getWidth(), bitmap.getHeight()});

        // 内存占用过高驱逐历史记录
        if (bytesUsed > byteLimit) {
            // The new id is not on the undo stack yet, so it cannot be evicted. E.g. with a 100 MB
            // limit and 110 MB used, the oldest entries are merged until at most 70 MB remain or
            // the stack is empty.
            evictUntil(0.7f);
        }

        undoStack.add(nextId);
        snapshots.put(nextId, bitmap);
        ++nextId;
        Logger.info("byteCount:" + bytesUsed / 1024.0f / 1024.0f + " mb");
    }

    private void evictUntil(float ratio) {
        // Evicts oldest first and merges each snapshot into the base, so the base plus the
        // remaining snapshots still rebuild every undoable state.
        while (bytesUsed > byteLimit * ratio && !undoStack.isEmpty()) {
            int id = undoStack.removeFirst();
            Bitmap snapshot = snapshots.get(id);
            snapshots.delete(id);

            int[] bounds = entryBounds.get(id);
            entryBounds.remove(id);

            if (baseBitmap == null) {
                // On first eviction, a transparent base the size of the target is created,
                // matching the clear used when no base exists.
                baseBitmap = Bitmap.createBitmap(targetBitmap.getWidth(), targetBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                baseCanvas.setBitmap(baseBitmap);
                Logger.info("create baseBitmap");
            }
            baseCanvas.drawBitmap(snapshot, bounds[0], bounds[1], paint);

            bytesUsed -= getBitmapBytes(snapshot);
            snapshot.recycle();
        }
        // Set on every call, even when nothing was removed.
        overflowed = true;
    }

    private Bitmap captureDirtyRegion() {
        if (targetBitmap == null) {
            return null;
        }
        // Two attempts at the subset copy; if both throw OutOfMemoryError, the result is null.
        for (int i = 0; i < 2; ++i) {
            try {
                return Bitmap.createBitmap(targetBitmap, dirtyRect.left, dirtyRect.top,
                        dirtyRect.width(), dirtyRect.height());
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static long getBitmapBytes(Bitmap bitmap) {
        // From KitKat on, this uses the allocation size, which counts the whole buffer even when
        // it is larger than the pixels need.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                ? bitmap.getAllocationByteCount() : bitmap.getByteCount();
    }
}
