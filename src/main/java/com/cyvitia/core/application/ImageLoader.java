/*
 * Loads a URI into an ImageView with Glide, or shows a placeholder resource when there is no URI.
 * Both static methods share the same guards. A null view is logged to Crashlytics and ignored. A
 * null or empty URI shows the placeholder, or clears the view when the resource id is -1, which
 * means no placeholder.
 */
package com.cyvitia.core.application;

import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.crashlytics.android.Crashlytics;

@SuppressWarnings("unused")
public class ImageLoader {
	private static final String TAG = ImageLoader.class.getName();
	
	private ImageLoader() {
	}
	
	/**
	 * Package-private factory; the constructor is private and every loading method is static, so
	 * instances carry no state.
	 */
	static ImageLoader create() {
		return new ImageLoader();
	}
	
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
		
		DrawableRequestBuilder<Uri> builder = Glide.with(view.getContext()).load(image);
		builder.diskCacheStrategy(DiskCacheStrategy.ALL);
		// dontAnimate drops Glide's crossfade, so the placeholder is replaced without a
		// transition.
		if (placeholderResId != -1) {
			builder.placeholder(placeholderResId).dontAnimate();
		}
		// Both sides must be positive to resize: width 200 with height 0 keeps Glide's default
		// sizing and applies no crop.
		if (width > 0 && height > 0) {
			builder.override(width, height).centerCrop();
		}
		builder.into(view);
	}
	
	/**
	 * Like loadImage without a size override, for images of the device's media store.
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

		// Media store images are read through the media store stream loader.
		DrawableRequestBuilder<Uri> builder = Glide.with(view.getContext()).loadFromMediaStore(image);
		builder.diskCacheStrategy(DiskCacheStrategy.ALL);
		if (placeholderResId != -1) {
			builder.placeholder(placeholderResId).dontAnimate();
		}
		builder.into(view);
	}
}
