/*
 * Another bj subclass whose b() override returns the bytes from h.a.
 */
package com.google.android.gms.common;

final class bm$2 extends bj {
    bm$2(byte[] calledFrom) {
        super(calledFrom);
    }

    @Override
    protected final byte[] b() {
        return h.a("");
    }
}
