package com.cyvitia.testsupport;

/**
 * The app's Application started with the backend down.
 */
public class OfflineApp extends com.cyvitia.specialolympicswg2015.application.Application {

	@Override
	public void onCreate() {
		TestBackend.stop();
		super.onCreate();
	}
}
