/*
 * Wraps the shared AppContext.store key-value storage behind one singleton, so callers read and
 * write strings, longs and objects by key. Each method catches only NullPointerException, which
 * covers a store that is not yet set, and then falls back: writes are dropped, getString and
 * getObject return null, and getLong returns 0.
 */
package com.ew.sdk.task.data;

import com.ew.sdk.plugin.AppContext;

/**
 * 数据缓存类
 */
public class TaskCache {
    private static final TaskCache instance = new TaskCache();

    private TaskCache() {
    }

    public static TaskCache getInstance() {
        return instance;
    }

    public void putString(String key, String value) {
        try {
            AppContext.store.putString(key, value);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public String getString(String key) {
        try {
            return AppContext.store.getString(key);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void putLong(String key, long value) {
        try {
            AppContext.store.putLong(key, value);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing store yields 0, which a caller cannot tell apart from a stored 0.
     */
    public long getLong(String key) {
        try {
            return AppContext.store.getLong(key);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void putObject(String key, Object value) {
        try {
            AppContext.store.putObject(key, value);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public Object getObject(String key) {
        try {
            return AppContext.store.getObject(key);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }
}
