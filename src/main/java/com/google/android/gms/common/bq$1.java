/*
 * Subclass of bj that hands its bytes to the superclass and overrides b with h.a's result.
 */
package com.google.android.gms.common;

final class bq$1 extends bj {
    bq$1(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return h.a("");
    }
}
