package com.cyvitia.testsupport;

import android.content.Intent;

import com.cyvitia.core.application.CyvitiaService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's service for the requests the app started. Robolectric starts no service by
 * itself, and its ResultReceiver answers on the sender's thread, so each request is handled on the
 * main thread, where the screen's answer handlers must run.
 */
public final class StartedService {

	private StartedService() {
	}

	/**
	 * Handles the requests started so far, in order (such as the outbox sync the main screen asks
	 * for when it opens, then the one the user's action started); returns the last one (null when
	 * none was started). Requests started meanwhile wait for the next call.
	 */
	public static Intent runNext() throws Exception {
		List<Intent> started = new ArrayList<Intent>();
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			started.add(intent);
		}
		Method handle = CyvitiaService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		handle.setAccessible(true);
		for (Intent intent : started) {
			handle.invoke(Robolectric.buildService(CyvitiaService.class, intent).create().get(), intent);
		}
		return started.isEmpty() ? null : started.get(started.size() - 1);
	}
}
