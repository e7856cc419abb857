package com.cyvitia.core.activity.main.comment;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.cyvitia.core.R;
import com.cyvitia.core.ViewIds;
import com.cyvitia.core.activity.main.latest.LatestContainerFragment;
import com.cyvitia.core.application.CyvitiaService;
import com.cyvitia.testsupport.BackendApp;
import com.cyvitia.testsupport.FragmentHost;
import com.cyvitia.testsupport.SignIn;
import com.cyvitia.testsupport.TestBackend;
import com.cyvitia.testsupport.Ui;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The comments of a post, opened from its card in the Latest tab: read them, write one, like the
 * post from its header.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class, qualifiers = "w480dp-h9000dp")
public class PostCommentsTest {

	private static final String POST = "What a start, 1-0 to the Lions!";

	private FragmentHost host;
	private Store store;

	@Before
	public void openTheCommentsOfAPost() {
		SignIn.asUser("anna@example.com", "secret1");
		store = TestBackend.get().store();
		host = FragmentHost.show(new LatestContainerFragment());
		waitUntil(POST, () -> shown().contains(POST));
		View card = Ui.find(screen(), POST);
		while (!(card.getParent() instanceof ListView)) {
			card = (View) card.getParent();
		}
		tap(card, host.getString(R.string.comment));
		waitUntil("the comments", () -> shown().contains("Go Lions!"));
	}

	@After
	public void stopBackend() {
		TestBackend.stop();
	}

	private View screen() {
		return host.getWindow().getDecorView();
	}

	private List<String> shown() {
		return Ui.texts(screen());
	}

	private void waitUntil(String what, Callable<Boolean> condition) {
		Ui.idleUntil(what, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return condition.call();
		});
	}

	private static void tap(View within, String text) {
		View view = Ui.find(within, text);
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	@Test
	public void showsThePostAndItsCommentsOldestFirst() {
		List<String> texts = shown();
		int post = texts.indexOf(POST);
		int first = texts.indexOf("Go Lions!");
		int second = texts.indexOf("Brilliant header.");
		assertTrue(texts.toString(), post >= 0 && post < first && first < second);
		assertTrue(texts.contains(host.getString(R.string.comments)));
	}

	@Test
	public void writesACommentThatReachesTheServerAndShows() {
		View send = screen().findViewById(ViewIds.buttonSendNow);
		assertEquals(View.GONE, send.getVisibility());
		Ui.type(screen().findViewById(ViewIds.editTextMessage), "Lovely goal");
		assertEquals(View.VISIBLE, send.getVisibility());
		send.performClick();

		// The app hands the comment to its service.
		Intent queued = shadowOf(host.getApplication()).getNextStartedService();
		assertEquals(CyvitiaService.c, queued.getAction());
		CyvitiaService service = Robolectric.buildService(CyvitiaService.class, queued).create().get();
		service.onStartCommand(queued, 0, 1);
		waitUntil("the queued message", () -> host.getString(R.string.comment_queued).equals(ShadowToast.getTextOfLatestToast()));

		waitUntil("the comment on the server", () -> {
			for (JsonObject c : store.commentsOf("post", "p1")) {
				if ("Lovely goal".equals(c.get("text").getAsString()) && "u1".equals(c.get("userId").getAsString())) {
					return true;
				}
			}
			return false;
		});
		waitUntil("the comment in the list", () -> shown().contains("Lovely goal"));
	}

	@Test
	public void likesThePostFromItsHeader() {
		tap(screen(), host.getString(R.string.like));

		waitUntil("the like on the server", () -> store.isLiked("u1", "post", "p1"));
		waitUntil("the server's count", () -> shown().contains("3"));
	}
}
