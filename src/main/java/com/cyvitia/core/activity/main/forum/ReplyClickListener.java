/*
 * Focuses the fragment's reply text field and asks the input method service to show the soft
 * keyboard for it, whichever row was tapped.
 */
package com.cyvitia.core.activity.main.forum;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class ReplyClickListener implements View.OnClickListener
{
	final PostsAdapter adapter;

	ReplyClickListener ( PostsAdapter adapter )
	{
		this.adapter = adapter;
	}

	@Override
	public final void onClick ( View view )
	{
		ReplyHolder holder = adapter.fragment.viewHolder;
		holder.editText.requestFocus();
		InputMethodManager imm = ( InputMethodManager )adapter.fragment.getActivity().getSystemService( Context.INPUT_METHOD_SERVICE );
		imm.showSoftInput( holder.editText, 0 );
	}
}
