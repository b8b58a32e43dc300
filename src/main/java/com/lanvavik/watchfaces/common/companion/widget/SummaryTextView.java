package com.lanvavik.watchfaces.common.companion.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavik.watchfaces.common.R;

/**
 * A settings row: the title its layout gives, and a summary of the value in the child TextView
 * with the id summary_text_view.
 */
public class SummaryTextView extends LinearLayout {

    public SummaryTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSummaryText(String summary) {
        ((TextView) findViewById(R.id.summary_text_view)).setText(summary);
    }
}
