/*
 * Banner view shown as a yellow text block naming the section; it stays hidden until
 * initializeAdBanner fills in the section's title and makes it visible.
 */
package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.obvizo.v2.data.Settings;

/** Ad-service stand-in: a plain placeholder where the section's banner would show. */
public class AdView extends TextView {

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(255, 213, 79));
        setTextColor(Color.BLACK);
        setPadding(16, 32, 16, 32);
        // Stays hidden until SimpleNavbarFragment's subscription observer finds no subscription
        // and calls initializeAdBanner.
        setVisibility(GONE);
    }

    public void initializeAdBanner(String sectionId) {
        setText("Ad banner: " + Settings.getGbsettingsSectionsTitle(sectionId));
        setVisibility(VISIBLE);
    }
}
