package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The screen's top bar: the section title, and an arrow under it that points at the icon circle band.
 */
public class NavbarView extends LinearLayout {

    private final TextView mTitle;
    private final TextView mArrow;

    public NavbarView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.rgb(139, 0, 0));
        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setTextSize(20);
        mTitle.setPadding(24, 24, 24, 24);
        mArrow = new TextView(context);
        mArrow.setText("\u25BC");
        mArrow.setTextColor(Color.WHITE);
        mArrow.setGravity(Gravity.CENTER);
        mArrow.setVisibility(GONE);
        addView(mTitle);
        addView(mArrow);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void showCircleBandArrow(boolean show) {
        mArrow.setVisibility(show ? VISIBLE : GONE);
    }
}
