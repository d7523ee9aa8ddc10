/*
 * Gives the SDK typed get and put access to one private SharedPreferences file through a single
 * shared instance. Every accessor goes through prefs(), which opens the file the first time
 * AppContext returns a context and keeps it in a volatile field for later calls. Until then, reads
 * return the caller's default and writes, including remove, do nothing, so no setup call is needed
 * first.
 */
package cn.jiguang.commons.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to the one SharedPreferences file of the SDK. The file is opened on first use
 * through {@link AppContext}; without a context, reads return the default and writes are dropped.
 */
public final class PrefsCache {

    private static final String FILE_NAME = "cn.jiguang.commons.prefs";
    private static final PrefsCache instance = new PrefsCache();

    /**
     * Null until a context is first found; volatile so a value stored by one thread is seen by the
     * others.
     */
    private volatile SharedPreferences prefs;

    private PrefsCache() {
    }

    public static PrefsCache getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        // Retried on every call while no context exists, so a read made too early does not stop
        // later calls from opening the file.
        if (prefs == null) {
            Context ctx = AppContext.getContext();
            if (ctx != null) {
                prefs = ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            }
        }
        return prefs;
    }

    public long getLong(String key, long defValue) {
        SharedPreferences sp = prefs();
        return sp == null ? defValue : sp.getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        SharedPreferences sp = prefs();
        return sp == null ? defValue : sp.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        SharedPreferences sp = prefs();
        return sp == null ? defValue : sp.getInt(key, defValue);
    }

    public void putLong(String key, long value) {
        SharedPreferences sp = prefs();
        if (sp != null) {
            // apply() queues the disk write and returns at once; reads through the same prefs see
            // the new value right away.
            sp.edit().putLong(key, value).apply();
        }
    }

    public void putString(String key, String value) {
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().putString(key, value).apply();
        }
    }

    public void putInt(String key, int value) {
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().putInt(key, value).apply();
        }
    }

    public void remove(String key) {
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().remove(key).apply();
        }
    }
}
