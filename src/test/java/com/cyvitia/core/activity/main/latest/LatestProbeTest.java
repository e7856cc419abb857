package com.cyvitia.core.activity.main.latest;

import android.os.Looper;
import android.view.View;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvitia.core.R;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.fragment.FragmentWebView;
import com.cyvitia.testsupport.BackendApp;
import com.cyvitia.testsupport.FragmentHost;
import com.cyvitia.testsupport.SignIn;
import com.cyvitia.testsupport.TestBackend;
import com.cyvitia.testsupport.Ui;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Latest tab as Anna sees it: the stream (events, note, poll, news, posts, commentary), the
 * note's dismissal, bookmark and check-in from the event cards, who checked in, opening a news
 * item, liking a post and voting in the poll.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class, qualifiers = "w480dp-h9000dp")
public class LatestProbeTest {

	private FragmentHost host;
	private LatestStreamFragment tab;
	private Store store;

	@Before
	public void openLatestTab() {
		SignIn.asUser("anna@example.com", "secret1");
		store = TestBackend.get().store();
		tab = new LatestStreamFragment();
		tab.setArguments(LatestStreamFragment.canLoadMore());
		host = FragmentHost.show(tab);
		waitFor("The organisers thank thirty thousand volunteers.");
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

	/** Runs the app (animations included) until the text shows. */
	private void waitFor(final String text) {
		try { waitFor0(text); } catch (AssertionError e) {
			System.out.println("SHOWN " + shown());
			android.widget.ListAdapter a = tab.getListAdapter();
			System.out.println("ROWS " + (a == null ? null : a.getCount()));
			for (int i = 0; a != null && i < a.getCount(); i++) System.out.println(" row " + ((com.cyvitia.core.ads.ListItem) a.getItem(i)).type + " " + ((com.cyvitia.core.ads.ListItem) a.getItem(i)).data);
			System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
			throw e;
		}
	}
	private void waitFor0(final String text) {
		Ui.idleUntil(text, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return shown().contains(text);
		});
	}

	private void waitUntil(String what, java.util.concurrent.Callable<Boolean> condition) {
		Ui.idleUntil(what, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return condition.call();
		});
	}

	private String text(int id) {
		return host.getString(id);
	}

	/** The list row (a direct child of the list) that shows the text. */
	private View row(String text) {
		View view = Ui.find(screen(), text);
		while (!(view.getParent() instanceof ListView)) {
			view = (View) view.getParent();
		}
		return view;
	}

	/** Taps the clickable button (the view itself or the layout around it) that shows the text. */
	private void tap(View within, String text) {
		View view = Ui.find(within, text);
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	@Test
	public void showsTheStreamAndDismissesTheDualEventNoteForGood() {
		List<String> texts = shown();
		assertTrue(texts.toString(), texts.contains("Football: Lions v Sharks"));
		assertTrue(texts.contains("Swimming: 50m Freestyle Finals"));
		assertTrue(texts.contains("Which sport do you follow most?"));
		assertTrue(texts.contains("What a start, 1-0 to the Lions!"));
		assertTrue(texts.contains("GOAL! Ada Stone heads in from a corner."));
		String note = text(R.string.latest_stream_note);
		assertTrue(texts.contains(note));

		tap(row(note), text(R.string.holders_dismiss));
		waitUntil("the note to go", () -> !shown().contains(note));

		assertTrue(AppPreferences.getBoolean("hide_latest_dual_event_note"));
		// Pulling to refresh loads the stream again, still without the note.
		tab.onRefresh();
		waitFor("The organisers thank thirty thousand volunteers.");
		assertFalse(shown().contains(note));
	}

	@Test
	public void bookmarksTheNextEventAndChecksInToTheLiveOne() {
		tap(card("Swimming: 50m Freestyle Finals", R.id.nextEventCard), text(R.string.bookmark));
		waitUntil("the bookmark on the server", () -> store.isBookmarked("u1", "e5"));
		waitUntil("the bookmarked card", () -> text(R.string.bookmarked).equals(actionLabel("Swimming: 50m Freestyle Finals", R.id.nextEventCard)));

		tap(card("Football: Lions v Sharks", R.id.currentEventCard), text(R.string.check_in));
		waitUntil("the check-in on the server", () -> "e4".equals(store.checkedInEvent("u1")));
		waitUntil("the checked-in card", () -> text(R.string.checked_in).equals(actionLabel("Football: Lions v Sharks", R.id.currentEventCard))
				&& Ui.texts(card("Football: Lions v Sharks", R.id.currentEventCard).findViewById(R.id.countInfo)).contains("3"));
	}

	/** The text of the bookmark or check-in button of an event card of the pair row. */
	private String actionLabel(String eventName, int which) {
		return ((TextView) card(eventName, which).findViewById(R.id.actionButton).findViewById(R.id.label)).getText().toString();
	}

	/** One event card of the pair row that shows the event's name. */
	private View card(String eventName, int which) {
		return row(eventName).findViewById(which);
	}

	@Test
	public void likesAPostAndShowsTheServersCount() {
		View post = row("What a start, 1-0 to the Lions!");
		assertEquals(2, store.likeCount("post", "p1"));
		// The like button shows no label while no like is pending, so it is tapped by its place.
		post.findViewById(R.id.likeButton).performClick();

		waitUntil("the like on the server", () -> store.isLiked("u1", "post", "p1"));
		waitUntil("the new count", () -> Ui.texts(row("What a start, 1-0 to the Lions!")).contains("3"));
	}

	@Test
	public void votesInThePollAndSeesTheResults() {
		View poll = row("Which sport do you follow most?");
		View football = Ui.find(poll, "Football");
		tap((View) football.getParent(), text(R.string.holders_vote));

		waitUntil("the vote on the server", () -> Integer.valueOf(0).equals(store.voteOf("poll1", "u1")));
		// 12 seeded votes, Ben's and Anna's make 14 of 28.
		waitUntil("the results", () -> Ui.texts(row("Which sport do you follow most?")).contains("50 %"));
		assertTrue(Ui.texts(row("Which sport do you follow most?")).contains("18 %"));
	}
}
