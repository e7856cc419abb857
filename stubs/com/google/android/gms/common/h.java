/*
 * Stand-in for a Google Play services internal helper (com.google.android.gms.common.h) used by
 * src/main/java/com/google/android/gms/common/*$*.java: a string as its ISO-8859-1 bytes.
 */
package com.google.android.gms.common;

import java.nio.charset.StandardCharsets;

final class h {

	private h() {
	}

	static byte[] a(String s) {
		return s.getBytes(StandardCharsets.ISO_8859_1);
	}
}
