package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/** The screen's top bar: the section title, and an arrow under it that points at the icon circle band. */
public class NavbarView extends TextView {

    public NavbarView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(139, 0, 0));
        setTextColor(Color.WHITE);
        setTextSize(20);
        setPadding(24, 24, 24, 24);
    }

    public void showCircleBandArrow(boolean show) {
        // Resource id 0 means no drawable; the arrow sits below the text.
        setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, show ? android.R.drawable.arrow_down_float : 0);
    }
}
