package com.cyvitia.core.activity.main.forum;

import android.view.View;
import android.widget.ListView;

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
public class ForumProbeTest {
	@After
	public void stop() {
		TestBackend.stop();
	}

	static void layout(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 20000);
	}

	@Test
	public void probe() {
		SignIn.asUser("anna@example.com", "secret1");
		final FragmentForumTopicsList f = new FragmentForumTopicsList();
		final FragmentHost host = FragmentHost.show(f);
		Ui.idleUntil("rows", () -> f.getListAdapter() != null && f.getListAdapter().getCount() > 3);
		layout(f.getListView());
		System.out.println("TEXTS " + Ui.texts(host.getWindow().getDecorView()));
		f.searchHolder.searchView.setQuery("shuttle", true);
		Ui.idleUntil("search", () -> f.getListAdapter().getCount() < 5);
		layout(f.getListView());
		System.out.println("TEXTS " + Ui.texts(host.getWindow().getDecorView()));

		final FragmentForumTopicPostsList p = new FragmentForumTopicPostsList();
		p.setArguments(FragmentForumTopicPostsList.createArguments("t1"));
		final FragmentHost host2 = FragmentHost.show(p);
		Ui.idleUntil("posts", () -> p.getListAdapter() != null && p.getListAdapter().getCount() > 3);
		layout(p.getListView());
		System.out.println("TEXTS " + Ui.texts(host2.getWindow().getDecorView()));
	}
}
