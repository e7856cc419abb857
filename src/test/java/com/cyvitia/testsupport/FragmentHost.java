package com.cyvitia.testsupport;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import org.robolectric.Robolectric;

/**
 * A plain app-themed activity (with its action bar) showing one screen fragment, for screens that
 * are not reachable from the main activity in the build yet.
 */
public class FragmentHost extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(com.cyvitia.specialolympicswg2015.R.style.AppTheme);
		super.onCreate(savedInstanceState);
	}

	/** Starts a host showing the fragment (tag "screen"). */
	public static FragmentHost show(Fragment fragment) {
		FragmentHost host = Robolectric.buildActivity(FragmentHost.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "screen").commitNow();
		return host;
	}
}
