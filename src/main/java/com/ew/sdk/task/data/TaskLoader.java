/*
 * Singleton that starts data downloads through one shared DataLoader and schedules task preloading
 * on TaskPresenter's executor. The DataLoader is created lazily by setUrl or getLoader and kept in
 * a static field, so both share it.
 */
package com.ew.sdk.task.data;

import android.text.TextUtils;

import com.ew.sdk.base.DataLoader;
import com.ew.sdk.task.presenter.TaskPresenter;
import com.ew.sdk.task.util.TaskTimeUtils;

/**
 * 数据加载类
 */
public class TaskLoader {
    private static final TaskLoader instance = new TaskLoader();
    private static DataLoader loader;

    private TaskLoader() {
    }

    public static TaskLoader getInstance() {
        return instance;
    }

    /**
     * 配置连接
     */
    public void setUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            // A value with no http or https scheme is treated as a relative name and prefixed with
            // the fixed resource base; empty input loads nothing.
            if (!url.contains("http://") &&
                    !url.contains("https://")) {
                url = "http://res.example/res/1/" + url;
            }
            if (loader == null) {
                loader = new DataLoader();
            }
            loader.load(url);
        }
    }

    /**
     * 预加载任务数据
     */
    public void preloadTasks() {
        // Once TaskTimeUtils.isPreloaded is set, further calls schedule nothing.
        if (!TaskTimeUtils.isPreloaded) {
            TaskPresenter.execute(new TaskPreloadRunnable(this));
        }
    }

    public DataLoader getLoader() {
        if (loader == null) {
            loader = new DataLoader();
        }
        return loader;
    }
}
