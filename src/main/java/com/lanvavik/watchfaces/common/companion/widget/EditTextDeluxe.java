/*
 * Reports Back presses that reach the text field before the keyboard handles them.
 */
package com.lanvavik.watchfaces.common.companion.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that tells when its keyboard is closed with Back.
 */
public class EditTextDeluxe extends EditText {
    private ImeDismissedListener mImeDismissedListener;

    public EditTextDeluxe(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImeDismissedListener(ImeDismissedListener listener) {
        mImeDismissedListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only key-up fires the listener, so one Back press calls it once; with no listener
        // nothing is reported.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && mImeDismissedListener != null) {
            mImeDismissedListener.onDismissed(this);
        }
        // The event still goes to the default handling, so the keyboard closes as usual.
        return super.onKeyPreIme(keyCode, event);
    }
}
