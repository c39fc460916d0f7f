/*
 * Thread pool that runs queued work newest first. submit wraps each Runnable in a PriorityTask
 * with a rising sequence number, and the priority queue orders waiting tasks by that number.
 * Workers run at background priority.
 */
package com.ixtafen.nativead;

import android.os.Process;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class PriorityExecutor extends ThreadPoolExecutor {

    /**
     * A fixed size of 8 threads with more than one processor, otherwise 4.
     */
    private final static int poolSize = Runtime.getRuntime().availableProcessors() > 1 ? 8 : 4;

    private static final class PriorityTask extends FutureTask<Void> implements Comparable {
        int order;

        @Override
        public int compareTo(Object o) {
            // Queued entries are cast to PriorityTask, so work should come in through
            // submit(Runnable).
            return compareOrder(((PriorityTask) o));
        }

        PriorityTask(Runnable runnable, int order) {
            super(runnable, null);
            this.order = order;
        }

        // Later submissions sort first, so they run first.
        public int compareOrder(PriorityTask other) {
            return other.order - this.order;
        }
    }

    private int sequence;

    public PriorityExecutor() {
        super(poolSize, poolSize,
                0L, TimeUnit.MILLISECONDS,
                new PriorityBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        return new WorkerThread(r);
                    }
                });
    }

    @Override
    public Future<?> submit(Runnable task) {
        // Only tasks waiting in the queue are reordered; until all pool threads exist, each
        // submission starts a new thread at once.
        PriorityTask priorityTask = new PriorityTask(task, sequence++);
        execute(priorityTask);
        return priorityTask;
    }

    static class WorkerThread extends Thread {
        public WorkerThread(Runnable r) {
            super(r);
        }

        @Override
        public void run() {
            // Set inside run so that it applies to the worker's own thread before any task runs.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            super.run();
        }
    }
}
