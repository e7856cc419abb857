package com.cyvitia.core.util;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the content of a local Uri: a file:// path directly, anything else (content://,
 * android.resource://) through the content resolver.
 */
public final class ResourceStreams {

	private ResourceStreams() {
	}

	public static InputStream openStream(Context context, Uri uri) throws IOException {
		if ("file".equals(uri.getScheme())) {
			return new FileInputStream(uri.getPath());
		}
		InputStream stream = context.getContentResolver().openInputStream(uri);
		if (stream == null) {
			throw new IOException("Cannot open " + uri);
		}
		return stream;
	}
}
