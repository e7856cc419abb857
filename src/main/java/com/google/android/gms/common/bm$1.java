/*
 * Subclass of bj whose b() override returns the byte array from h.a.
 */
package com.google.android.gms.common;

final class bm$1 extends bj {
    bm$1(byte[] calledFrom) {
        super(calledFrom);
    }

    @Override
    protected final byte[] b() {
        return h.a("");
    }
}
