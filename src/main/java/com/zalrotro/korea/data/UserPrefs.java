/*
 * Stores the premium flag and puzzle points through the shared PrefsStore, persisting each write
 * at once; points start at 10 and the flag at false until first set.
 */
package com.zalrotro.korea.data;

public class UserPrefs {
    private static PrefsStore store = PrefsStore.getInstance();

    public static void setPuzzlePoint(int val) {
        store.putValue("puzzle_point", val);
    }

    public static void setPremiumUser(boolean val) {
        store.putValue("premium_user", val);
    }

    public static boolean isPremiumUser() {
        return store.getBoolean("premium_user", false);
    }

    public static int getPuzzlePoint() {
        return store.getInt("puzzle_point", 10);
    }
}
