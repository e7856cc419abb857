/*
 * Inflates one commentary row holder, then fills a single commentary post from JSON and binds it
 * twice to check how the match event type drives the row's icon. The first pass uses a type that
 * the JSON copy maps to the other match type, and the row shows its text and minute with no
 * drawable. The second pass reuses the same holder and post for a goal, and an icon appears. The
 * test runs on a plain Application, with no backend or sign-in.
 */
package com.cyvitia.core.activity.main.latest;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.cyvitia.core.activity.main.CellBinder;
import com.cyvitia.core.datatype.DataTypeUtils;
import com.cyvitia.core.datatype.dbmodel.DBCommentaryPost;
import com.cyvitia.core.datatype.jsonmodel.TimedCommentary;
import com.cyvitia.core.viewholder.CommentaryHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * A timed commentary line of a match event the app has no icon for (here a substitution) is shown
 * with its minute and no icon; a goal gets its icon.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimedCommentaryRowTest {

	@Test
	public void otherMatchEventsShowTheirMinuteWithoutAnIcon() {
		// A FrameLayout serves as the parent for inflating the row, so no screen or activity is
		// needed.
		CommentaryHolder holder = CommentaryHolder.RENDERER.create(LayoutInflater.from(RuntimeEnvironment.getApplication()),
				new FrameLayout(RuntimeEnvironment.getApplication()));

		DBCommentaryPost post = new DBCommentaryPost();
		// The JSON copy maps the type string onto the post's match event type, as the next
		// assertion checks.
		DataTypeUtils.populateFromJsonToTimedCommentary(post, timed("Substitution for the Lions.", 60, "substitution"));
		CellBinder.bindCommentary(holder, post);
		assertEquals(DBCommentaryPost.MATCH_TYPE.other, post.matchEventType);
		assertEquals("Substitution for the Lions.", holder.bodyText.getText().toString());
		// Only the first line of the minute view is compared, because the view may hold more text
		// after a line break.
		assertEquals("60", holder.minuteText.getText().toString().split("\n")[0]);
		// No drawable on the icon view means no icon is set for the other match type.
		assertNull(holder.iconImage.getDrawable());

		// The same post and holder are reused, so the check also covers a bound row getting its
		// icon on rebinding.
		DataTypeUtils.populateFromJsonToTimedCommentary(post, timed("GOAL!", 21, "goal"));
		CellBinder.bindCommentary(holder, post);
		assertNotNull(holder.iconImage.getDrawable());
	}

	/**
	 * Builds only the fields the binder reads here: text, minute and match event type.
	 */
	private static TimedCommentary timed(String text, int minute, String matchEventType) {
		TimedCommentary json = new TimedCommentary();
		json.text = text;
		json.postMinute = minute;
		json.matchEventType = matchEventType;
		return json;
	}
}
