/*
 * Keeps one process-wide application Context in a static field. init sets it and getContext reads
 * it, so getContext returns null until init has run.
 */
package com.zalrotro.korea;

import android.content.Context;

/**
 * Holds the application Context. ZalrotroApplication.onCreate calls init before any screen runs.
 */
public class AppContext {
    private static Context context;

    public static void init(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }
}
