/*
 * Runnable that calls TaskPreloader's preload when run; TaskLoader.preloadTasks schedules it.
 */
package com.ew.sdk.task.data;

class TaskPreloadRunnable implements Runnable {

    final TaskLoader owner;

    TaskPreloadRunnable(final TaskLoader owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        TaskPreloader.getInstance().preload();
    }
}
