/*
 * Horizontal picker for a section's subsections in one of three styles: a spinner for the dropdown
 * template, or equal-width text bands, with a grey circle icon above each for the icon circle
 * band. The view starts hidden and empty, and initUI reads the subsection titles from Settings and
 * builds the children. A tap or spinner choice goes through pick, which ignores the index already
 * selected, restyles the selection and reports it to the listener, while selectSubsection restyles
 * without reporting.
 */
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

/** The subsection picker of a category template: circle band, icon circle band or dropdown. */
public class CategoryView extends LinearLayout {

    private final CategoryTemplate mTemplate;
    private Spinner mSpinner;
    private RootActivity.SubsectionChangeListener mListener;
    /**
     * -1 means nothing selected yet, so the first pick of any index, 0 included, goes through.
     */
    private int mSelected = -1;

    public CategoryView(Activity activity, CategoryTemplate template) {
        super(activity);
        mTemplate = template;
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        setVisibility(GONE);
    }

    public void initUI(Activity activity, String sectionId, RootActivity.SubsectionChangeListener listener) {
        // Children are only added here, never removed, so each view gets one initUI call.
        mListener = listener;
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < Settings.getGbsettingsSectionsSubsectionsCount(sectionId); i++)
            titles.add(Settings.getGbsettingsSectionsSubsectionsTitle(sectionId, i));

        if (mTemplate == CategoryTemplate.DROPDOWN) {
            mSpinner = new Spinner(activity);
            // The spinner uses the same row layout for its closed and opened states.
            mSpinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, titles));
            mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // A spinner also reports its initial position 0 once laid out; with mSelected
                    // at -1, that reaches the listener as a pick of subsection 0.
                    pick(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            addView(mSpinner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // The dropdown needs none of the band views built below.
            return;
        }
        for (int i = 0; i < titles.size(); i++) {
            TextView band = new TextView(activity);
            band.setText(titles.get(i));
            band.setGravity(Gravity.CENTER);
            band.setPadding(8, 24, 8, 24);
            if (mTemplate == CategoryTemplate.ICON_CIRCLEBAND)
                band.setCompoundDrawablesWithIntrinsicBounds(null, circle(Color.GRAY), null, null);
            int index = i;
            band.setOnClickListener(v -> pick(index));
            // Width 0 with weight 1 gives each band an equal share of the row.
            addView(band, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /** Marks the subsection as picked without telling the listener. */
    public void selectSubsection(int index) {
        mSelected = index;
        if (mSpinner != null) mSpinner.setSelection(index);
        else for (int i = 0; i < getChildCount(); i++) {
            TextView band = (TextView) getChildAt(i);
            band.setBackground(circle(i == index ? Color.rgb(139, 0, 0) : Color.rgb(238, 238, 238)));
            band.setTextColor(i == index ? Color.WHITE : Color.BLACK);
        }
    }

    private void pick(int index) {
        if (index == mSelected) return;
        selectSubsection(index);
        // The listener has to be set by initUI before any pick.
        mListener.notifyChangeSubsection(index);
    }

    private static GradientDrawable circle(int color) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        // setSize gives the oval an intrinsic 64x64 pixel size, which
        // setCompoundDrawablesWithIntrinsicBounds uses as the icon's bounds.
        circle.setSize(64, 64);
        return circle;
    }
}
