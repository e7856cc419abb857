/*
 * Stand-in for Material Dialogs' com.afollestad.materialdialogs.MaterialDialog (0.7.x API; the
 * library is not served): a small builder over the support library's AlertDialog with the members
 * the app calls. Items show as a radio list (single choice) or a check list (multiple choice).
 * Single choice: without a positive button, tapping an item dismisses the dialog and reports the
 * item; with one, tapping selects and the positive button reports the selection. Multiple choice:
 * tapping toggles, the positive button reports the checked items. Buttons then call the
 * ButtonCallback, and every button closes the dialog.
 */
package com.afollestad.materialdialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * This stub builds on the support AlertDialog and uses its setIcon, setTitle, setMessage, setView,
 * setButton and getButton, while the library's MaterialDialog derives from plain Dialog through
 * its own base class and lays out its own views.
 */
public class MaterialDialog extends AlertDialog {

	public interface ListCallbackSingleChoice {
		/** Returns whether the selection is accepted. */
		boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
	}

	public interface ListCallbackMultiChoice {
		/** Returns whether the selection is accepted. */
		boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text);
	}

	public abstract static class ButtonCallback {
		public void onPositive(MaterialDialog dialog) {
		}

		public void onNegative(MaterialDialog dialog) {
		}
	}

	public static class Builder {
		private final Context context;
		private int iconRes;
		private CharSequence title;
		private CharSequence content;
		private CharSequence[] items;
		private int selectedIndex = -1;
		private Integer[] selectedIndices;
		private ListCallbackSingleChoice singleChoiceCallback;
		private ListCallbackMultiChoice multiChoiceCallback;
		private CharSequence positiveText;
		private CharSequence negativeText;
		private ButtonCallback callback;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder iconRes(int iconRes) {
			this.iconRes = iconRes;
			return this;
		}

		public Builder title(CharSequence title) {
			this.title = title;
			return this;
		}

		public Builder content(CharSequence content) {
			this.content = content;
			return this;
		}

		public Builder items(CharSequence... items) {
			this.items = items;
			return this;
		}

		public Builder itemsCallbackSingleChoice(int selectedIndex, ListCallbackSingleChoice callback) {
			this.selectedIndex = selectedIndex;
			this.singleChoiceCallback = callback;
			return this;
		}

		public Builder itemsCallbackMultiChoice(Integer[] selectedIndices, ListCallbackMultiChoice callback) {
			this.selectedIndices = selectedIndices;
			this.multiChoiceCallback = callback;
			return this;
		}

		public Builder positiveText(CharSequence positiveText) {
			this.positiveText = positiveText;
			return this;
		}

		public Builder negativeText(CharSequence negativeText) {
			this.negativeText = negativeText;
			return this;
		}

		public Builder callback(ButtonCallback callback) {
			this.callback = callback;
			return this;
		}

		/** The dialog, not shown yet. */
		public MaterialDialog build() {
			return new MaterialDialog(this);
		}
	}

	private final Builder builder;
	private ListView listView;

	protected MaterialDialog(Builder builder) {
		super(builder.context);
		this.builder = builder;
		if (builder.iconRes != 0) {
			setIcon(builder.iconRes);
		}
		if (builder.title != null) {
			setTitle(builder.title);
		}
		if (builder.content != null) {
			setMessage(builder.content);
		}
		if (builder.items != null) {
			setView(createList());
		}
		if (builder.positiveText != null) {
			// AlertDialog closes the dialog after any button listener runs, so this stub always
			// dismisses on a button. Material Dialogs dismisses only while the builder's
			// autoDismiss is on, which is its default.
			setButton(BUTTON_POSITIVE, builder.positiveText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onPositive();
				}
			});
		}
		if (builder.negativeText != null) {
			setButton(BUTTON_NEGATIVE, builder.negativeText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (MaterialDialog.this.builder.callback != null) {
						MaterialDialog.this.builder.callback.onNegative(MaterialDialog.this);
					}
				}
			});
		}
	}

	private ListView createList() {
		listView = new ListView(getContext());
		final boolean multi = builder.multiChoiceCallback != null;
		listView.setChoiceMode(multi ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(new ArrayAdapter<CharSequence>(getContext(), multi
				? android.R.layout.simple_list_item_multiple_choice
				: android.R.layout.simple_list_item_single_choice, builder.items));
		if (multi) {
			if (builder.selectedIndices != null) {
				for (Integer index : builder.selectedIndices) {
					listView.setItemChecked(index, true);
				}
			}
		} else if (builder.selectedIndex >= 0) {
			listView.setItemChecked(builder.selectedIndex, true);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (builder.singleChoiceCallback != null && builder.positiveText == null) {
					dismiss();
					builder.singleChoiceCallback.onSelection(MaterialDialog.this, view, position, builder.items[position]);
				}
			}
		});
		return listView;
	}

	private void onPositive() {
		if (builder.callback != null) {
			builder.callback.onPositive(this);
		}
		if (builder.singleChoiceCallback != null) {
			// With nothing selected the callback hears -1 and no text.
			final int checked = listView.getCheckedItemPosition();
			builder.singleChoiceCallback.onSelection(this, getButton(BUTTON_POSITIVE), checked >= 0 ? checked : -1,
					checked >= 0 ? builder.items[checked] : null);
		}
		if (builder.multiChoiceCallback != null) {
			final SparseBooleanArray checked = listView.getCheckedItemPositions();
			final List<Integer> which = new ArrayList<Integer>();
			final List<CharSequence> texts = new ArrayList<CharSequence>();
			for (int i = 0; i < builder.items.length; i++) {
				if (checked.get(i)) {
					which.add(i);
					texts.add(builder.items[i]);
				}
			}
			builder.multiChoiceCallback.onSelection(this, which.toArray(new Integer[0]), texts.toArray(new CharSequence[0]));
		}
	}
}
