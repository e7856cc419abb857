package com.cyvitia.core.application;

import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.b_2;
import com.bumptech.glide.e_2;
import com.bumptech.glide.g_2;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.crashlytics.android.Crashlytics;

/**
 * Construct through create(); loading itself goes through the static methods.
 */
@SuppressWarnings("unused")
public class ImageLoader {
	private static final String TAG = ImageLoader.class.getName();
	
	private ImageLoader() {
	}
	
	static ImageLoader create() {
		return new ImageLoader();
	}
	
	/**
	 * A null or empty Uri never starts a request: the placeholder is shown, or the view is cleared
	 * when placeholderResId is -1.
	 */
	public static void loadImage(ImageView view, Uri image, int placeholderResId, int width, int height) {
		if (view == null) {
			Crashlytics.log(Log.ERROR, TAG, "ImageView cannot be null");
			return;
		}
		if (image == null || Uri.EMPTY.equals(image)) {
			if (placeholderResId == -1) {
				view.setImageDrawable(null);
			} else {
				view.setImageResource(placeholderResId);
			}
			return;
		}
		
		g_2 requests = e_2.b(view.getContext());
		com.bumptech.glide.load.b.l streamLoader = e_2.a(Uri.class, requests.a);
		com.bumptech.glide.load.b.l fileLoader = e_2.b(Uri.class, requests.a);
		// Fails only when neither a stream nor a file loader is registered for Uri.
		if (streamLoader == null && fileLoader == null) {
			throw new IllegalArgumentException("Unknown type " + String.valueOf(Uri.class)
					+ ". You must provide a Model of a type for which there is a registered ModelLoader, if you are using a custom model, you must first call Glide#register with a ModelLoaderFactory for your custom model class");
		}
		b_2 builder = (b_2) new b_2<>(Uri.class, streamLoader, fileLoader,
				requests.a, requests.d, requests.c, requests.b, requests.e).a(image);
		builder.a(DiskCacheStrategy.ALL);
		// A placeholderResId of -1 means no placeholder.
		if (placeholderResId != -1) {
			builder.a(placeholderResId).b();
		}
		// The size override applies only when both sides are positive; zero or negative on either
		// side keeps default sizing.
		if (width > 0 && height > 0) {
			builder.a(width, height).a();
		}
		builder.a(view);
	}
	
	/**
	 * Like loadImage without a size override; the stream loader is wrapped before building the
	 * request.
	 */
	public static void loadImageWithPlaceholder(ImageView view, Uri image, int placeholderResId) {
		if (view == null) {
			Crashlytics.log(Log.ERROR, TAG, "ImageView cannot be null");
			return;
		}
		if (image == null || Uri.EMPTY.equals(image)) {
			if (placeholderResId == -1) {
				view.setImageDrawable(null);
			} else {
				view.setImageResource(placeholderResId);
			}
			return;
		}

		g_2 requests = e_2.b(view.getContext());
		com.bumptech.glide.load.b.l streamLoader = e_2.a(Uri.class, requests.a);
		// Wraps the generic stream loader for this request
		com.bumptech.glide.load.b.b.c wrappedLoader =
				new com.bumptech.glide.load.b.b.c(requests.a, streamLoader);
		com.bumptech.glide.load.b.l fileLoader = e_2.b(Uri.class, requests.a);
		b_2 builder = (b_2) new b_2<>(Uri.class, wrappedLoader, fileLoader,
				requests.a, requests.d, requests.c, requests.b, requests.e).a(image);
		builder.a(DiskCacheStrategy.ALL);
		if (placeholderResId != -1) {
			builder.a(placeholderResId).b();
		}
		builder.a(view);
	}
}
