/*
 * Long flag that reads its value from SharedPreferences, a Bundle or a JSONObject, keyed by c()
 * and falling back to the Long from b(), and writes it with putLong.
 */
package com.google.android.gms.internal.ads;

import android.content.SharedPreferences;
import android.os.Bundle;

import org.json.JSONObject;

final class o00 extends t00 {
    o00(int i, String str, Long l) {
        super(1, str, l, null);
    }

    @Override
    public final Object a(SharedPreferences sharedPreferences) {
        // The casts need b() to hold a Long; otherwise ClassCastException is thrown.
        return Long.valueOf(sharedPreferences.getLong(c(), ((Long) b()).longValue()));
    }

    @Override
    public final Object a(Bundle bundle) {
        String flagName = c();
        // Bundle keys add the prefix com.google.android.gms.ads.flag., so the name x gives the key
        // com.google.android.gms.ads.flag.x. A missing key returns the b() default, not the 0 that
        // Bundle.getLong would give.
        String key = flagName.length() != 0 ? "com.google.android.gms.ads.flag.".concat(flagName) : new String("com.google.android.gms.ads.flag.");
        if (bundle.containsKey(key)) {
            String currentName = c();
            key = currentName.length() != 0 ? "com.google.android.gms.ads.flag.".concat(currentName) : new String("com.google.android.gms.ads.flag.");
            return Long.valueOf(bundle.getLong(key));
        }
        return (Long) b();
    }

    @Override
    public final Object a(JSONObject jSONObject) {
        return Long.valueOf(jSONObject.optLong(c(), ((Long) b()).longValue()));
    }

    @Override
    public final void a(SharedPreferences.Editor editor, Object obj) {
        editor.putLong(c(), ((Long) obj).longValue());
    }
}
