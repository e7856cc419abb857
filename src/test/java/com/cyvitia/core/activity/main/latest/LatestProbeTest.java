package com.cyvitia.core.activity.main.latest;

import com.cyvitia.testsupport.BackendApp;
import com.cyvitia.testsupport.FragmentHost;
import com.cyvitia.testsupport.SignIn;
import com.cyvitia.testsupport.TestBackend;
import com.cyvitia.testsupport.Ui;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class LatestProbeTest {
	@After
	public void stop() {
		TestBackend.stop();
	}

	@Test
	public void probe() {
		SignIn.asUser("anna@example.com", "secret1");
		LatestStreamFragment f = new LatestStreamFragment();
		f.setArguments(LatestStreamFragment.canLoadMore());
		final FragmentHost host = FragmentHost.show(f);
		final LatestStreamFragment ff = f;
		Ui.idleUntil("rows", () -> ff.getListAdapter() != null && ff.getListAdapter().getCount() > 3);
		for (int i = 0; i < 20; i++) {
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		ff.getListView().measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
				android.view.View.MeasureSpec.makeMeasureSpec(20000, android.view.View.MeasureSpec.EXACTLY));
		ff.getListView().layout(0, 0, 1080, 20000);
		System.out.println("TEXTS " + Ui.texts(host.getWindow().getDecorView()));
		for (int i = 0; i < ff.getListAdapter().getCount(); i++) {
			System.out.println("ROW " + ((com.cyvitia.core.ads.ListItem) ff.getListAdapter().getItem(i)).type);
		}
	}
}
