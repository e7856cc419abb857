package com.cyvitia.testsupport;

/**
 * The app's Application with a fresh backend running before the app starts (use with
 * {@code @Config(application = BackendApp.class)}).
 */
public class BackendApp extends com.cyvitia.specialolympicswg2015.application.Application {

	@Override
	public void onCreate() {
		TestBackend.start();
		super.onCreate();
	}
}
