/*
 * Subclasses bj, forwarding its constructor bytes to super and answering b() with h.a's result.
 */
package com.google.android.gms.common;

final class bh$2 extends bj {
  bh$2(byte[] bytes) {
    super(bytes);
  }

  @Override
  protected final byte[] b() {
    return h.a("");
  }
}
