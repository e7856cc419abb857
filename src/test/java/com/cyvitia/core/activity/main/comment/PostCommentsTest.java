/*
 * End-to-end tests of a post's comments screen under Robolectric against a local test backend.
 * Before each test the user signs in and the main activity starts; the post's card is then found
 * by its text and its Comment action tapped, and setup ends once the first comment shows. The
 * backend stops after each test. Checks read the screen's texts, the latest toast and the
 * backend's Store.
 */
package com.cyvitia.core.activity.main.comment;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvitia.core.R;
import com.cyvitia.core.ViewIds;
import com.cyvitia.core.application.CyvitiaService;
import com.cyvitia.specialolympicswg2015.activity.main.MultiEventMainActivity;
import com.cyvitia.testsupport.BackendApp;
import com.cyvitia.testsupport.SignIn;
import com.cyvitia.testsupport.StartedService;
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
 * The comments of a post, opened from its card in the Latest tab of the main screen: read them,
 * write one, like the post and share it on Twitter from its header.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class, qualifiers = "w480dp-h9000dp")
public class PostCommentsTest {

	private static final String POST = "What a start, 1-0 to the Lions!";

	private MultiEventMainActivity main;
	private Store store;

	@Before
	public void openTheCommentsOfAPost() {
		SignIn.asUser("anna@example.com", "secret1");
		store = TestBackend.get().store();
		main = Robolectric.buildActivity(MultiEventMainActivity.class).setup().get();
		// The post text appears only once the list has loaded, so the card lookup must wait for
		// it.
		waitUntil(POST, () -> shown().contains(POST));
		View card = Ui.find(screen(), POST);
		// Climbs from the text view to the list's direct child, so the Comment tap below stays
		// within this one card.
		while (!(card.getParent() instanceof ListView)) {
			card = (View) card.getParent();
		}
		tap(card, main.getString(R.string.comment));
		waitUntil("the comments", () -> shown().contains("Go Lions!"));
	}

	@After
	public void stopBackend() {
		TestBackend.stop();
	}

	private View screen() {
		return main.getWindow().getDecorView();
	}

	private List<String> shown() {
		return Ui.texts(screen());
	}

	private void waitUntil(String what, Callable<Boolean> condition) {
		Ui.idleUntil(what, () -> {
			// Moves the paused main looper's clock forward, so posted and delayed tasks run
			// between checks.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return condition.call();
		});
	}

	private static void tap(View within, String text) {
		View view = Ui.find(within, text);
		// Found texts are often plain labels; the click goes to the nearest clickable ancestor
		// instead.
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
		assertTrue(texts.contains(main.getString(R.string.comments)));
	}

	@Test
	public void writesACommentThatReachesTheServerAndShows() throws Exception {
		View send = screen().findViewById(ViewIds.buttonSendNow);
		// The send button is hidden while the message box is empty and appears once text is typed.
		assertEquals(View.GONE, send.getVisibility());
		Ui.type(screen().findViewById(ViewIds.editTextMessage), "Lovely goal");
		assertEquals(View.VISIBLE, send.getVisibility());
		send.performClick();

		// The app hands the comment to its service.
		assertEquals(CyvitiaService.c, StartedService.runNext().getAction());
		// The toast confirms the comment was queued, not yet sent; the server check follows.
		waitUntil("the queued message", () -> main.getString(R.string.comment_queued).equals(ShadowToast.getTextOfLatestToast()));

		waitUntil("the comment on the server", () -> {
			// The comment must be stored under post p1 with the signed-in user's id, u1.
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
	public void sharesThePostOnTwitterAndTheServerCountsIt() {
		tap(screen(), main.getString(R.string.share));
		choose(main.getString(R.string.start_share_twitter));

		// No Twitter app here, so the tweet opens in the browser.
		Intent tweet = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tweet.getAction());
		// The tweet text is the share format filled with the post's text.
		assertEquals(main.getString(R.string.twitter_post_share_message_fmt, POST), tweet.getData().getQueryParameter("text"));
		waitUntil("the share on the server", () -> store.shareCount("post", "p1") == 1);
	}

	/** Picks an entry of the popup menu that shows. */
	private void choose(String entry) {
		PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
		ListView items = findList(popup.getContentView());
		// A ListView builds no rows until it is laid out, so it is measured and laid out at 600 by
		// 2000 pixels before any row can be found by its text.
		items.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		items.layout(0, 0, 600, 2000);
		View row = Ui.find(items, entry);
		// performItemClick is given the row itself, the list's direct child, with its adapter
		// position and id.
		while (row.getParent() != items) {
			row = (View) row.getParent();
		}
		int position = items.getPositionForView(row);
		items.performItemClick(row, position, items.getItemIdAtPosition(position));
	}

	private static ListView findList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = findList(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void likesThePostFromItsHeader() {
		tap(screen(), main.getString(R.string.like));

		waitUntil("the like on the server", () -> store.isLiked("u1", "post", "p1"));
		waitUntil("the server's count", () -> {
			View header = Ui.find(screen(), POST);
			// Climbs from the post text to the nearest ancestor that contains a likesText view,
			// which is the post's header.
			while (header.findViewById(R.id.likesText) == null) {
				header = (View) header.getParent();
			}
			// The count shown must be the server's, which reaches 3 after this like.
			return "3".equals(((TextView) header.findViewById(R.id.likesText)).getText().toString());
		});
	}

	@Test
	public void aLikeTheServerNeverGetsSaysSoAndOffersTheLikeAgain() {
		// With the backend stopped, the like request cannot reach the server.
		TestBackend.stop();
		tap(screen(), main.getString(R.string.like));

		waitUntil("the error message", () -> main.getString(R.string.please_connect).equals(ShadowToast.getTextOfLatestToast()));
		// The like button's label shows again, so the user can retry.
		waitUntil("the like button again", () -> shown().contains(main.getString(R.string.like)));
	}
}
