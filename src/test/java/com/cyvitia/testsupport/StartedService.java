package com.cyvitia.testsupport;

import android.content.Intent;

import com.cyvitia.core.application.CyvitiaService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's service for the request the app started last. Robolectric starts no service by
 * itself, and its ResultReceiver answers on the sender's thread, so the request is handled on the
 * main thread, where the screen's answer handlers must run.
 */
public final class StartedService {

	private StartedService() {
	}

	/** Handles the next started request; returns it (null when none was started). */
	public static Intent runNext() throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (intent != null) {
			CyvitiaService service = Robolectric.buildService(CyvitiaService.class, intent).create().get();
			Method handle = CyvitiaService.class.getDeclaredMethod("onHandleIntent", Intent.class);
			handle.setAccessible(true);
			handle.invoke(service, intent);
		}
		return intent;
	}
}
