/*
 * Stand-in for the Facebook SDK's com.facebook.share.widget.ShareDialog. No Facebook screen: a share
 * is recorded in the log (tag "FacebookShare", info level, the content's fields) and, on the main
 * thread, reported to the registered callback as posted.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public final class ShareDialog {

	private static final String LOG_TAG = "FacebookShare";

	private static int shares;

	private FacebookCallback<Sharer.Result> callback;

	public ShareDialog(Activity activity) {
	}

	public static boolean canShow(Class<? extends ShareContent> contentType) {
		return true;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		this.callback = callback;
	}

	public void show(ShareContent content) {
		Log.i(LOG_TAG, "shared " + content);
		final String postId = "stub-post-" + (++shares);
		final FacebookCallback<Sharer.Result> target = callback;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (target != null) {
					target.onSuccess(new Sharer.Result(postId));
				}
			}
		});
	}
}
