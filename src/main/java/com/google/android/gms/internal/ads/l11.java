/*
 * Each a() call takes the Context from the provider, which must be a ct2 for the cast to succeed,
 * and returns a new k11 around it.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;

public final class l11 implements yu3 {
    private final mv3<Context> a;

    public l11(mv3<Context> contextProvider) {
        this.a = contextProvider;
    }

    @Override
    public final Object a() {
        Context context = ((ct2) this.a).b();
        return new k11(context);
    }
}
