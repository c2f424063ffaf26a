/*
 * Each a() takes an fl1 from the provider, passes it to gv3.a, and returns it as the om1.
 */
package com.google.android.gms.internal.ads;

public final class ll1 implements yu3<om1> {
    private final mv3<fl1> a;

    public ll1(hl1 module, mv3<fl1> provider) {
        this.a = provider;
    }

    @Override
    public final om1 a() {
        fl1 result = this.a.a();
        gv3.a(result);
        return result;
    }
}
