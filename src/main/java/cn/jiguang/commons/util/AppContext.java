package cn.jiguang.commons.util;

import android.content.Context;

/**
 * Holds the application Context that the host SDK hands in through {@link #init(Context)}.
 */
public final class AppContext {

    private static volatile Context context;

    private AppContext() {
    }

    /**
     * Keeps the application context of the given one; null is ignored.
     */
    public static void init(Context ctx) {
        if (ctx == null) {
            return;
        }
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
    }

    /**
     * Null until {@link #init(Context)} has run.
     */
    public static Context getContext() {
        return context;
    }
}
