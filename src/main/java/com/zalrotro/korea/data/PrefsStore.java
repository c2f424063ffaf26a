/*
 * Wraps the app's default SharedPreferences in one eagerly built singleton: reads pass straight
 * through, while writes go through one locked method that picks the typed put from the value's
 * runtime type and commits at once.
 */
package com.zalrotro.korea.data;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zalrotro.korea.AppContext;

public class PrefsStore {
    /**
     * Built when the class loads, so AppContext must already return a context at that point.
     */
    private static PrefsStore instance = new PrefsStore();
    private static final Object lock = new Object();

    private SharedPreferences prefs;

    private PrefsStore() {
        prefs = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
    }

    public static PrefsStore getInstance() {
        return instance;
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /**
     * A Boolean, Float, Integer, Long or String is written; any other type, or null, writes
     * nothing, yet commit still runs and true is returned.
     */
    public boolean putValue(String key, Object value) {
        SharedPreferences.Editor editor = null;

        synchronized (lock) {
            editor = prefs.edit();

            if (value instanceof Boolean) {
                editor.putBoolean(key, (boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (float) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (int) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (long) value);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            }

            // commit writes to disk before returning, so the caller's thread waits, and the lock
            // lets only one write run at a time.
            editor.commit();
        }

        return true;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }
}
