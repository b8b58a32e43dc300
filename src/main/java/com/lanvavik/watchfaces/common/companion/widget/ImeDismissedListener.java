package com.lanvavik.watchfaces.common.companion.widget;

/**
 * Hears the keyboard closed with Back while an EditTextDeluxe has it.
 */
public interface ImeDismissedListener {

    void onDismissed(EditTextDeluxe editText);
}
