/*
 * Base fragment for a section screen: a header with a navbar and three category pickers pinned to
 * the top, the subclass's content under it, and an ad banner pinned to the bottom. onCreate reads
 * the section id from the arguments and the section's category template and sorting from Settings,
 * and the subsection index survives recreation through the saved state. The category views and the
 * banner start hidden; computeUnderNavbarHeight pads the content by the header's current height,
 * and the observer from onSubscriptionChanged decides whether the banner shows.
 */
package com.obvizo.v2.core.common.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.obvizo.v2.core.common.views.AdView;
import com.obvizo.v2.core.common.views.CategoryView;
import com.obvizo.v2.core.common.views.NavbarView;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.CategoryTemplate;

import java.util.List;

/** A section's screen: navbar, category views (hidden), the subclass's content and the ad banner. */
public abstract class SimpleNavbarFragment extends Fragment {

    /**
     * Argument key for the section id; it has to be set, since onCreate reads it through
     * requireArguments.
     */
    public static final String ARG_SECTION_ID = "sectionId";
    private static final String STATE_SUBSECTION_INDEX = "subsectionIndex";

    protected String mSectionId;
    /**
     * Stays 0, the first subsection, on a fresh start.
     */
    protected int mSubsectionIndex;
    protected CategoryTemplate mCategoryTemplate;
    protected String mSortingName;

    protected NavbarView mNavbar;
    protected CategoryView mCircleBand;
    protected CategoryView mCategorieIconCircleBand;
    protected CategoryView mCategorieDropdown;
    protected AdView mAdView;

    private LinearLayout mHeader;
    private View mContent;

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSectionId = requireArguments().getString(ARG_SECTION_ID);
        // Only the index needs saving; the section id comes back with the arguments.
        if (savedInstanceState != null) mSubsectionIndex = savedInstanceState.getInt(STATE_SUBSECTION_INDEX);
        mCategoryTemplate = Settings.getGbsettingsSectionsCategoryTemplate(mSectionId);
        mSortingName = Settings.getGbsettingsSectionsSorting(mSectionId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SUBSECTION_INDEX, mSubsectionIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mNavbar = new NavbarView(requireContext());
        mNavbar.setText(Settings.getGbsettingsSectionsTitle(mSectionId));
        mCircleBand = new CategoryView(requireActivity(), CategoryTemplate.CIRCLEBAND);
        mCategorieIconCircleBand = new CategoryView(requireActivity(), CategoryTemplate.ICON_CIRCLEBAND);
        mCategorieDropdown = new CategoryView(requireActivity(), CategoryTemplate.DROPDOWN);
        mHeader = new LinearLayout(requireContext());
        mHeader.setOrientation(LinearLayout.VERTICAL);
        mHeader.addView(mNavbar);
        mHeader.addView(mCircleBand);
        mHeader.addView(mCategorieIconCircleBand);
        mHeader.addView(mCategorieDropdown);
        // Added to the root first, so the header and the banner, added after it, draw over it.
        mContent = createContentView(inflater, container);
        mAdView = new AdView(requireContext());

        FrameLayout root = new FrameLayout(requireContext());
        root.setBackgroundColor(Color.WHITE);
        root.addView(mContent);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        root.addView(mHeader, new FrameLayout.LayoutParams(-1, -2, Gravity.TOP));
        root.addView(mAdView, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        return root;
    }

    /** Puts the content's top below the navbar and the visible category view. */
    protected void computeUnderNavbarHeight() {
        // Measures at the full screen width with unbounded height, which gives the header's
        // natural height counting only its visible children; the content is padded by that much so
        // its top starts below the header.
        mHeader.measure(View.MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mContent.setPadding(0, mHeader.getMeasuredHeight(), 0, 0);
    }

    /** Hides the banner while the user has a subscription, else shows the section's banner. */
    protected Observer<List<String>> onSubscriptionChanged() {
        return subscriptions -> {
            // A null or empty list counts as no subscription.
            if (subscriptions != null && !subscriptions.isEmpty()) mAdView.setVisibility(View.GONE);
            else mAdView.initializeAdBanner(mSectionId);
        };
    }
}
