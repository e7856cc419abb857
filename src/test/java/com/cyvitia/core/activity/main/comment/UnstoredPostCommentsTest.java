package com.cyvitia.core.activity.main.comment;

import com.cyvitia.core.datatype.dbmodel.DBPost;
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

import static org.junit.Assert.assertEquals;

/**
 * The comments of a post the app has not stored yet (as a post notification opens them): the
 * post is fetched from its event's stream, so its event id must reach the loader.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class UnstoredPostCommentsTest {

	@After
	public void stopBackend() {
		TestBackend.stop();
	}

	@Test
	public void fetchesThePostFromItsEventAndShowsIt() {
		SignIn.asUser("anna@example.com", "secret1");
		FragmentCommentsStream comments = new FragmentCommentsStream();
		comments.setArguments(FragmentCommentsStream.newArguments("e2", "p3", DBPost.class));
		final FragmentHost host = FragmentHost.show(comments);

		Ui.idleUntil("the post", () -> Ui.texts(host.getWindow().getDecorView()).contains("Great game, well played both teams."));
		assertEquals("e2", DBPost.loadByCyvitiaId("p3").event.cyvitiaEventId);
	}
}
