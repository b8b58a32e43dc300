package com.lanvavik.watchfaces.common.companion.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavik.watchfaces.common.R;

/**
 * A settings row whose value is edited in place: the title its layout gives, and the value in the
 * child EditTextDeluxe with the id summary_edit_view.
 */
public class SummaryEditView extends LinearLayout {

    public SummaryEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSummaryText(String summary) {
        ((TextView) findViewById(R.id.summary_edit_view)).setText(summary);
    }
}
