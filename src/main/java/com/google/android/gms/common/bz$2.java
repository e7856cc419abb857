/*
 * Specializes bj: passes the constructor bytes to bj and overrides b() with h.a.
 */
package com.google.android.gms.common;

final class bz$2 extends bj {
    bz$2(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return h.a("");
    }
}
