package com.obvizo.v2.core.common.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvizo.v2.core.common.activities.RootActivity;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.CategoryTemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * A section's subsection picker, drawn as its category template asks: a circle band, an icon circle
 * band (a round icon above each title) or a dropdown.
 */
public class CategoryView extends LinearLayout {

    private final CategoryTemplate mTemplate;
    private final List<TextView> mBands = new ArrayList<>();
    private Spinner mSpinner;
    private RootActivity.SubsectionChangeListener mListener;
    private int mSelected = -1;

    public CategoryView(Activity activity, CategoryTemplate template) {
        super(activity);
        mTemplate = template;
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        setVisibility(GONE);
    }

    public void initUI(Activity activity, String sectionId, RootActivity.SubsectionChangeListener listener) {
        mListener = listener;
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < Settings.getGbsettingsSectionsSubsectionsCount(sectionId); i++)
            titles.add(Settings.getGbsettingsSectionsSubsectionsTitle(sectionId, i));

        if (mTemplate == CategoryTemplate.DROPDOWN) {
            mSpinner = new Spinner(activity);
            mSpinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, titles));
            mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    pick(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            addView(mSpinner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            return;
        }
        for (int i = 0; i < titles.size(); i++) {
            TextView band = new TextView(activity);
            band.setText(titles.get(i));
            band.setGravity(Gravity.CENTER);
            band.setPadding(8, 24, 8, 24);
            if (mTemplate == CategoryTemplate.ICON_CIRCLEBAND) {
                GradientDrawable icon = circle(Color.GRAY);
                icon.setSize(64, 64);
                band.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
            }
            int index = i;
            band.setOnClickListener(v -> pick(index));
            mBands.add(band);
            addView(band, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        selectSubsection(0);
    }

    /** Marks the subsection as picked without telling the listener. */
    public void selectSubsection(int index) {
        mSelected = index;
        if (mSpinner != null) mSpinner.setSelection(index);
        for (int i = 0; i < mBands.size(); i++) {
            mBands.get(i).setBackground(circle(i == index ? Color.rgb(139, 0, 0) : Color.rgb(238, 238, 238)));
            mBands.get(i).setTextColor(i == index ? Color.WHITE : Color.BLACK);
        }
    }

    private void pick(int index) {
        if (index == mSelected) return;
        selectSubsection(index);
        mListener.notifyChangeSubsection(index);
    }

    private static GradientDrawable circle(int color) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        return circle;
    }
}
