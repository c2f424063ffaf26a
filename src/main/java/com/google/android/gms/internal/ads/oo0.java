/*
 * Holds the value passed to the factory a(T) and, on each a(), hands that same value to the
 * inherited b.
 */
package com.google.android.gms.internal.ads;

public final class oo0<T> extends po0<T> {
    private final T d;

    private oo0(T value) {
        this.d = value;
    }

    public static <T> oo0<T> a(T value) {
        return new oo0<>(value);
    }

    public final void a() {
        b(this.d);
    }
}
