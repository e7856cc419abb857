package com.stubscratch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StubsDialogScratchTest {
	@Test public void dialogs() {
		AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).create().get();
		a.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
		a = Robolectric.buildActivity(AppCompatActivity.class).get();
		a.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
		Robolectric.buildActivity(AppCompatActivity.class);
		final String[] got = new String[2];
		MaterialDialog d = new MaterialDialog.Builder(a).title("T").content("C").positiveText("Yes").negativeText("No")
				.callback(new MaterialDialog.ButtonCallback() {
					public void onPositive(MaterialDialog dd) { got[0] = "pos"; }
					public void onNegative(MaterialDialog dd) { got[0] = "neg"; }
				}).build();
		d.show();
		d.getButton(MaterialDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("neg", got[0]);
		assertFalse(d.isShowing());

		MaterialDialog s = new MaterialDialog.Builder(a).title("Pick").items("a", "b", "c")
				.itemsCallbackSingleChoice(1, new MaterialDialog.ListCallbackSingleChoice() {
					public boolean onSelection(MaterialDialog dd, View v, int which, CharSequence text) { got[1] = which + ":" + text; return true; }
				}).build();
		s.show();
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = (ListView) s.findViewById(android.R.id.list) ;
		System.out.println("LV " + lv);
		ListView list = findList(s.getWindow().getDecorView());
		assertEquals(1, list.getCheckedItemPosition());
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertEquals("2:c", got[1]);
		assertFalse(s.isShowing());

		MaterialDialog m = new MaterialDialog.Builder(a).items("a", "b", "c")
				.itemsCallbackMultiChoice(new Integer[]{0}, new MaterialDialog.ListCallbackMultiChoice() {
					public boolean onSelection(MaterialDialog dd, Integer[] w, CharSequence[] t) { got[1] = java.util.Arrays.toString(w) + java.util.Arrays.toString(t); return true; }
				}).positiveText("OK").build();
		m.show(); shadowOf(Looper.getMainLooper()).idle();
		ListView ml = findList(m.getWindow().getDecorView());
		ml.performItemClick(ml.getChildAt(2), 2, 2);
		m.getButton(MaterialDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[0, 2][a, c]", got[1]);
	}
	static ListView findList(View v) {
		if (v instanceof ListView && ((ListView) v).getChoiceMode() != ListView.CHOICE_MODE_NONE) return (ListView) v;
		if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) { ListView l = findList(((android.view.ViewGroup) v).getChildAt(i)); if (l != null) return l; }
		return null;
	}
}
