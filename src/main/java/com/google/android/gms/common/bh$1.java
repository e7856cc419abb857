/*
 * Subclasses bj, forwarding its constructor bytes to super and answering b() with h.a's result.
 */
package com.google.android.gms.common;

final class bh$1 extends bj {
  bh$1(byte[] bytes) {
    super(bytes);
  }

  @Override
  protected final byte[] b() {
    return h.a("");
  }
}
