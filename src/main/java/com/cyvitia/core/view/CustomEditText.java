/*
 * An EditText subclass that adds no behaviour and hands each constructor's arguments unchanged to
 * AppCompatEditText.
 */
package com.cyvitia.core.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * The app's text field, used by name in its layouts.
 */
public class CustomEditText extends AppCompatEditText {

    public CustomEditText(Context context) {
        super(context);
    }

    /**
     * The layout inflater uses this form when the view is named in a layout file, so removing it
     * breaks those layouts.
     */
    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
