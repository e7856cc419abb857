package com.cyvitia.testsupport;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Driving the app as a user: run the main looper until something shows, read the shown texts.
 */
public final class Ui {

	private Ui() {
	}

	/**
	 * Runs the main looper (background tasks and server calls go on meanwhile) until the
	 * condition holds; fails after the timeout.
	 */
	public static void idleUntil(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("Timed out waiting for " + what + "; the dialog shows " + dialogTexts());
				}
				Thread.sleep(10);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError("Failed waiting for " + what, e);
		}
	}

	/**
	 * Runs the main looper one task at a time (background tasks go on meanwhile) until the
	 * condition holds, so that what the app posted to it since (a server reply) has not run yet.
	 */
	public static void stepUntil(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!Boolean.TRUE.equals(condition.call())) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("Timed out waiting for " + what);
				}
				if (shadowOf(Looper.getMainLooper()).isIdle()) {
					Thread.sleep(5);
				} else {
					shadowOf(Looper.getMainLooper()).runOneTask();
				}
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError("Failed waiting for " + what, e);
		}
	}

	/** The texts of the shown text views under the root, in layout order. */
	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** The dialog shown last, if it is still showing. */
	public static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The texts of the dialog shown last (none when no dialog shows). */
	public static List<String> dialogTexts() {
		Dialog dialog = dialog();
		return dialog == null ? new ArrayList<String>() : texts(dialog.getWindow().getDecorView());
	}

	public static void type(View field, String text) {
		((TextView) field).setText(text);
	}

	/** Clicks the shown view under the root whose text is the given one. */
	public static void click(View root, String text) {
		View view = find(root, text);
		if (view == null) {
			throw new AssertionError("Nothing shows \"" + text + "\" in " + texts(root));
		}
		view.performClick();
	}

	/** The shown view under the root whose text is the given one, or null. */
	public static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Picks the entry of the popup menu shown last, as a tap on its row. */
	public static void choose(String entry) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup == null || !popup.isShowing()) {
			throw new AssertionError("No popup shows");
		}
		ListView items = list(popup.getContentView());
		items.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		items.layout(0, 0, 600, 2000);
		View row = find(items, entry);
		if (row == null) {
			throw new AssertionError("The popup shows no \"" + entry + "\" in " + texts(items));
		}
		while (row.getParent() != items) {
			row = (View) row.getParent();
		}
		int position = items.getPositionForView(row);
		items.performItemClick(row, position, items.getItemIdAtPosition(position));
	}

	private static ListView list(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = list(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
