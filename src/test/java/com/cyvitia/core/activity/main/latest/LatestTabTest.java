/*
 * Drives the Latest tab of the main activity through Robolectric against the test backend. A user
 * is signed in before each test and the backend is stopped after it. Every check reads the screen
 * as the list of texts under the window's decor view. The helpers find rows and clickable views by
 * climbing up from a view that shows a given text. Effects on the server are read from the
 * backend's store. Effects on the screen are polled through waitUntil, which advances the main
 * looper in 50 ms steps between checks so that loads and animations can settle before a test
 * asserts.
 */
package com.cyvitia.core.activity.main.latest;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvitia.core.R;
import com.cyvitia.core.activity.main.MultiEventMainActivity.TAB_IDS;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.fragment.FragmentWebView;
import com.cyvitia.specialolympicswg2015.activity.main.MultiEventMainActivity;
import com.cyvitia.testsupport.BackendApp;
import com.cyvitia.testsupport.SignIn;
import com.cyvitia.testsupport.TestBackend;
import com.cyvitia.testsupport.Ui;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Latest tab of the main screen as Anna sees it: the stream (events, note, poll, news, posts,
 * commentary), the note's dismissal, bookmark and check-in from the event cards, who checked in,
 * opening a news item, a post or an event, liking a post, sharing a news item and voting in the poll.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class, qualifiers = "w480dp-h9000dp")
public class LatestTabTest {

	/**
	 * The activity built in openLatestTab; JUnit makes a new test instance per test, so each test
	 * gets its own activity.
	 */
	private MultiEventMainActivity main;
	/**
	 * The Latest tab's container, found under the Latest tab id's name as its tag; its child
	 * fragment manager holds the stream, news page, comments and profile fragments that the tests
	 * look up.
	 */
	private LatestContainerFragment tab;
	/**
	 * The backend's data store, read to show that a tap reached the server and did not only change
	 * the screen.
	 */
	private Store store;

	@Before
	public void openLatestTab() {
		// Sign-in comes first, so the activity is built with the user already signed in.
		SignIn.asUser("anna@example.com", "secret1");
		store = TestBackend.get().store();
		main = Robolectric.buildActivity(MultiEventMainActivity.class).setup().get();
		// A news item's text appearing shows that the stream has loaded before any test acts on it
		// or the tab is looked up.
		waitFor("The organisers thank thirty thousand volunteers.");
		tab = (LatestContainerFragment) main.getSupportFragmentManager().findFragmentByTag(TAB_IDS.Latest.name());
	}

	@After
	public void stopBackend() {
		TestBackend.stop();
	}

	private View screen() {
		// The decor view is the root of the whole window, so searches cover the action bar and
		// every shown tab, not only the Latest list.
		return main.getWindow().getDecorView();
	}

	private List<String> shown() {
		// Tests check only whether a text is present, never the order of the texts.
		return Ui.texts(screen());
	}

	private void waitFor(final String text) {
		waitUntil(text, () -> shown().contains(text));
	}

	/** Runs the app, its animations included, until the condition holds. */
	private void waitUntil(String what, Callable<Boolean> condition) {
		Ui.idleUntil(what, () -> {
			// Advancing the paused main looper by 50 ms before each check lets posted and delayed
			// work and animation frames run; without it the condition would be read against a UI
			// that never moves.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return condition.call();
		});
	}

	private String text(int id) {
		return main.getString(id);
	}

	/** The list row (a direct child of the list) that shows the text. */
	private View row(String text) {
		// The climb stops at the direct child of the first ListView ancestor; for a text outside
		// any list it runs past the root and throws.
		View view = Ui.find(screen(), text);
		while (!(view.getParent() instanceof ListView)) {
			view = (View) view.getParent();
		}
		return view;
	}

	/** Taps the clickable button (the view itself or the layout around it) that shows the text. */
	private void tap(View within, String text) {
		View view = Ui.find(within, text);
		// A label inside a clickable layout leads to that layout, the view whose click listener
		// handles the tap.
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		// performClick runs the click listener directly, without dispatching touch events.
		view.performClick();
	}

	@Test
	public void showsTheStreamAndDismissesTheDualEventNoteForGood() {
		// The stream holds both event cards, the poll, a post, a commentary line and the note;
		// only the first assertion prints all texts when it fails.
		List<String> texts = shown();
		assertTrue(texts.toString(), texts.contains("Football: Lions v Sharks"));
		assertTrue(texts.contains("Swimming: 50m Freestyle Finals"));
		assertTrue(texts.contains("Which sport do you follow most?"));
		assertTrue(texts.contains("What a start, 1-0 to the Lions!"));
		assertTrue(texts.contains("GOAL! Ada Stone heads in from a corner."));
		String note = text(R.string.latest_stream_note);
		assertTrue(texts.contains(note));

		// The dismiss button is searched only inside the note's own row, so the tap lands on the
		// note's button.
		tap(row(note), text(R.string.holders_dismiss));
		waitUntil("the note to go", () -> !shown().contains(note));

		// The dismissal has to be stored as a preference and not only hidden, or the reload below
		// would bring the note back.
		assertTrue(AppPreferences.getBoolean("hide_latest_dual_event_note"));
		// Pulling to refresh loads the stream again, still without the note.
		((LatestStreamFragment) tab.getChildFragmentManager().findFragmentByTag("latest_list_fragment")).onRefresh();
		// Waiting for the news text again shows the reloaded stream is on screen; checking for the
		// note before that could pass on a half-loaded list.
		waitFor("The organisers thank thirty thousand volunteers.");
		assertFalse(shown().contains(note));
	}

	@Test
	public void bookmarksTheNextEventAndChecksInToTheLiveOne() {
		// The card id picks the next-event half of the pair row; in the store this event is e5 and
		// the user is u1.
		tap(card("Swimming: 50m Freestyle Finals", R.id.nextEventCard), text(R.string.bookmark));
		waitUntil("the bookmark on the server", () -> store.isBookmarked("u1", "e5"));
		// The card shows the button's new state and the event's own count of bookmarks.
		waitUntil("the bookmarked card", () -> text(R.string.bookmarked).equals(actionLabel("Swimming: 50m Freestyle Finals", R.id.nextEventCard))
				&& Ui.texts(card("Swimming: 50m Freestyle Finals", R.id.nextEventCard).findViewById(R.id.countInfo)).contains("1"));

		// The store keeps one checked-in event per user, read back here as e4 for the live
		// football match.
		tap(card("Football: Lions v Sharks", R.id.currentEventCard), text(R.string.check_in));
		waitUntil("the check-in on the server", () -> "e4".equals(store.checkedInEvent("u1")));
		// A count of 3 after the tap means two earlier check-ins plus this one, which matches the
		// two names that the next test lists.
		waitUntil("the checked-in card", () -> text(R.string.checked_in).equals(actionLabel("Football: Lions v Sharks", R.id.currentEventCard))
				&& Ui.texts(card("Football: Lions v Sharks", R.id.currentEventCard).findViewById(R.id.countInfo)).contains("3"));
	}

	/** The text of the bookmark or check-in button of an event card of the pair row, if it shows. */
	private String actionLabel(String eventName, int which) {
		// findViewById searches only the chosen card's subtree, so the labels of the two cards in
		// one row are not mixed up.
		TextView label = (TextView) card(eventName, which).findViewById(R.id.actionButton).findViewById(R.id.label);
		// A hidden label gives null, which never equals the expected text, so a wait keeps going
		// while the button is not showing.
		return label.isShown() ? label.getText().toString() : null;
	}

	/** One event card of the pair row that shows the event's name. */
	private View card(String eventName, int which) {
		// The event name only locates the row; the id then picks the current or next card, so the
		// name need not be on the chosen card.
		return row(eventName).findViewById(which);
	}

	@Test
	public void showsWhoCheckedInToTheLiveEventAndOpensTheirProfile() {
		View currentCard = row("Football: Lions v Sharks").findViewById(R.id.currentEventCard);
		// Tapping the live card's count view opens the list of checked-in users.
		currentCard.findViewById(R.id.countInfo).performClick();

		waitFor("Carla Ruiz");
		assertTrue(shown().contains("Ben Okafor"));
		// The poll's absence shows that the list replaced the stream and was not added below it.
		assertFalse(shown().contains("Which sport do you follow most?"));

		// The list names her only by her user name, so her profile is fetched before it opens.
		tapRow("Carla Ruiz");
		waitUntil("Carla's profile", () -> {
			// The profile opens in the Latest tab's own child fragment manager, under a tag that
			// starts with a colon.
			Fragment profile = tab.getChildFragmentManager().findFragmentByTag(":fragment_profile");
			// The fetched name showing in the profile's view, and not only the fragment's
			// presence, proves the fetch has finished.
			return profile != null && profile.isVisible() && Ui.texts(profile.getView()).contains("Carla Ruiz");
		});
	}

	@Test
	public void opensANewsItemInTheWebView() {
		tapRow("The organisers thank thirty thousand volunteers.");

		// The fragment and its view must both exist before the cast and the WebView search; the
		// fragment can be added before its view is created.
		waitUntil("the news page", () -> tab.getChildFragmentManager().findFragmentByTag("fragment_news_details") != null
				&& tab.getChildFragmentManager().findFragmentByTag("fragment_news_details").getView() != null);
		FragmentWebView page = (FragmentWebView) tab.getChildFragmentManager().findFragmentByTag("fragment_news_details");
		WebView web = findWebView(page.getView());
		// The page is loaded as data with a base URL, so the assertion reads the HTML handed to
		// the WebView through its shadow, not rendered text.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Thirty thousand volunteers keep the Games running."));
	}

	@Test
	public void opensAPostAndAnEventInTheEventsTab() {
		// Tapping a post switches to the Events tab and opens the stream of the post's event, e4.
		tapRow("What a start, 1-0 to the Lions!");
		waitUntil("the post's event stream", () -> eventDetails("e4"));

		// Selecting a tab by the enum ordinal relies on the action bar tabs being in TAB_IDS
		// order.
		main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(TAB_IDS.Latest.ordinal()));
		waitFor("Swimming: 50m Freestyle Finals");
		// The next event opens from its card's background image, not from its buttons; that event
		// is e5.
		card("Swimming: 50m Freestyle Finals", R.id.nextEventCard).findViewById(R.id.backgroundImage).performClick();
		waitUntil("the event's details", () -> eventDetails("e5"));
	}

	/** Taps a row of the latest list as a whole. */
	private void tapRow(String text) {
		View row = row(text);
		// row() returns a direct child of the list, so its parent is the ListView.
		ListView list = (ListView) row.getParent();
		int position = list.getPositionForView(row);
		// performItemClick calls the list's item click listener with the row's adapter position
		// and id, as a tap on the whole row does; a click on a child view would reach only that
		// view's own listener.
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** Whether the Events tab is selected and shows the details of the event. */
	private boolean eventDetails(String eventId) {
		ActionBar bar = main.getSupportActionBar();
		// Until the Events container exists the lookup is null and the check is false.
		Fragment events = main.getSupportFragmentManager().findFragmentByTag(TAB_IDS.Events.name());
		Fragment details = events == null ? null : events.getChildFragmentManager().findFragmentByTag(":fragment_event_details");
		// The tab tag is compared by reference with the enum constant, and the event id comes from
		// the details fragment's arguments, so details of another event do not count.
		return bar.getSelectedTab().getTag() == TAB_IDS.Events && details != null && details.isVisible()
				&& eventId.equals(details.getArguments().getString(":arg_event_id"));
	}

	private static WebView findWebView(View view) {
		// Depth-first search that returns the first WebView met, the view itself included.
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				WebView found = findWebView(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		// Null when the tree holds no WebView.
		return null;
	}

	@Test
	public void likesAPostAndShowsTheServersCount() {
		View post = row("What a start, 1-0 to the Lions!");
		// The seed gives the post 2 likes, so one like from the user makes 3.
		assertEquals(2, store.likeCount("post", "p1"));
		tap(post, text(R.string.like));

		waitUntil("the like on the server", () -> store.isLiked("u1", "post", "p1"));
		// The row is found again on each check because the list may rebuild its rows when the
		// count changes.
		waitUntil("the new count", () -> Ui.texts(row("What a start, 1-0 to the Lions!")).contains("3"));
	}

	@Test
	public void sharesANewsItemOnFacebookAndShowsTheServersCount() {
		final String news = "The organisers thank thirty thousand volunteers.";
		// Shares of this news item, n4 in the store, start at 0.
		assertEquals("0", ((TextView) row(news).findViewById(R.id.sharesText)).getText().toString());
		// Sharing is in the row's menu button; Ui.choose then picks the option by its label.
		row(news).findViewById(R.id.menuButton).performClick();
		Ui.choose(text(R.string.start_share_facebook));

		waitUntil("the share on the server", () -> store.shareCount("news", "n4") == 1);
		waitUntil("the new count", () -> "1".equals(((TextView) row(news).findViewById(R.id.sharesText)).getText().toString()));
		// The share is checked through its log line: the logged content description must be the
		// share message formatted with the news title and the app name.
		assertTrue(ShadowLog.getLogsForTag("FacebookShare").toString().contains("contentDescription="
				+ main.getString(R.string.facebook_post_share_message_fmt, "Volunteers thanked", text(R.string.app_name))));
	}

	@Test
	public void sharesANewsItemOnTwitterFromItsComments() {
		final String news = "The organisers thank thirty thousand volunteers.";
		// The comment button opens the item's comment stream, which shows the item's text too.
		tap(row(news), text(R.string.comment));
		waitUntil("the news item's comments", () -> comments() != null && Ui.texts(comments().getView()).contains(news));
		// Share is searched only inside the comments view, so the stream behind it is not used.
		tap(comments().getView(), text(R.string.share));
		Ui.choose(text(R.string.start_share_twitter));

		// No Twitter app here, so the tweet opens in the browser.
		Intent tweet = shadowOf(main).getNextStartedActivity();
		// The tweet text travels as the text query parameter of the started intent's URI and must
		// equal the message formatted with the news title.
		assertEquals(main.getString(R.string.twitter_post_share_message_fmt, "Volunteers thanked"), tweet.getData().getQueryParameter("text"));
		// A share opened in the browser still counts on the server.
		waitUntil("the share on the server", () -> store.shareCount("news", "n4") == 1);
	}

	private Fragment comments() {
		Fragment f = tab.getChildFragmentManager().findFragmentByTag("fragment_comments_stream");
		// Only a visible fragment counts, so one that is held in the back stack but not showing
		// gives null.
		return f != null && f.isVisible() ? f : null;
	}

	@Test
	public void votesInThePollAndSeesTheResults() {
		View poll = row("Which sport do you follow most?");
		// The vote button is searched inside the Football option's parent, so the vote goes to
		// that option and not to another.
		View football = Ui.find(poll, "Football");
		tap((View) football.getParent(), text(R.string.holders_vote));

		// The store keeps the chosen option's index, so 0 is the first option; comparing from
		// Integer.valueOf(0) also copes with a null from voteOf while no vote exists.
		waitUntil("the vote on the server", () -> Integer.valueOf(0).equals(store.voteOf("poll1", "u1")));
		// 12 seeded votes, Ben's and Anna's make 14 of 28.
		waitUntil("the results", () -> Ui.texts(row("Which sport do you follow most?")).contains("50 %"));
		// With 28 votes, only 5 of them give 18 % (17.9 % rounded).
		assertTrue(Ui.texts(row("Which sport do you follow most?")).contains("18 %"));
	}
}
