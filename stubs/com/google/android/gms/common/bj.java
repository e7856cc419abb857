/*
 * Stand-in for a Google Play services internal type (com.google.android.gms.common.bj, the base of
 * the certificate entries in src/main/java/com/google/android/gms/common/*$*.java). Plain type so
 * those files compile; nothing is decoded or checked with it.
 */
package com.google.android.gms.common;

abstract class bj {

	private final byte[] bytes;

	bj(byte[] bytes) {
		this.bytes = bytes;
	}

	protected abstract byte[] b();
}
