/*
 * Reads data as a pssh atom through sq2 and returns k1.a of a k1 built from the UUID, version and
 * payload it finds. Each failed check returns null: fewer than 32 from e(), either header word
 * failing its comparison, a version above 1, or a payload length unequal to b().
 */
package com.google.android.gms.internal.ads;

import android.util.Log;

import java.util.UUID;

public final class l1 {
    public static UUID a(byte[] data) {
        sq2 buffer = new sq2(data);
        if (buffer.e() < 32) {
            return null;
        }
        buffer.c(0);
        if (buffer.f() != buffer.b() + 4 || buffer.f() != 1886614376) {
            return null;
        }
        int version = q0.a(buffer.f());
        // Versions 0 and 1 pass; higher ones are logged under PsshAtomUtil and give null.
        if (version > 1) {
            StringBuilder sb = new StringBuilder(37);
            sb.append("Unsupported pssh version: ");
            sb.append(version);
            Log.w("PsshAtomUtil", sb.toString());
            return null;
        }
        UUID uuid = new UUID(buffer.s(), buffer.s());
        if (version == 1) {
            buffer.d(buffer.o() * 16);
        }
        int dataSize = buffer.o();
        if (dataSize != buffer.b()) {
            return null;
        }
        byte[] psshData = new byte[dataSize];
        buffer.a(psshData, 0, dataSize);
        k1 atom = new k1(uuid, version, psshData);
        return k1.a(atom);
    }
}
