/*
 * Subclass of bj that hands its bytes to bj and answers b() through h.a.
 */
package com.google.android.gms.common;

final class ce$2 extends bj {
    ce$2(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return h.a("");
    }
}
