/*
 * Passes constructor bytes to bj and overrides b() to return h.a's result.
 */
package com.google.android.gms.common;

final class bn$2 extends bj {

    bn$2(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return h.a("");
    }

}
