/*
 * Abstract base for a fragment that lists items under a navbar. onCreateView sets up the ad
 * banner, shows a subsection selector when the section has more than one subsection, and then
 * computes the under-navbar height. Subsection changes, pull-to-refresh and load-more each request
 * items from DataManager with this fragment as the listener. The current subsection index is
 * shared by all three requests.
 */
package com.obvizo.v2.core.common.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.v2.core.common.activities.RootActivity;
import com.obvizo.v2.core.common.views.swiperefresh.SwipeRefreshLayout;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.content.IDataManager;
import com.obvizo.v2.core.data.models.content.GBItem;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.core.users.data.GBApiUserHelper;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.CategoryTemplate;
import com.obvizo.v2.modules.classicV3.GBClassicV3ModuleManager;

import java.util.ArrayList;

public abstract class SimpleNavbarListFragment extends SimpleNavbarFragment
        implements IDataManager.ItemsListener, RootActivity.SubsectionChangeListener, SwipeRefreshLayout.Callbacks {

    private static final String TAG = SimpleNavbarListFragment.class.getSimpleName();

    /**
     * getItemsList returns this same list object, so callers see and change the fragment's own
     * list.
     */
    private ArrayList<GBItem> mItemsList = new ArrayList<>();

    /**
     * Used as the page argument of the load-more request; this class only reads it.
     */
    protected String nextPage;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        configureAdBanner();

        // A selector appears only when subsections are enabled and there are at least two. With a
        // count of 1, no selector is shown.
        if (Settings.getGbsettingsSectionsSubsectionsEnabled(mSectionId)
                && Settings.getGbsettingsSectionsSubsectionsCount(mSectionId) > 1) {

            //INIT CIRCLE BAND CATEGORY
            if (mCategoryTemplate == CategoryTemplate.CIRCLEBAND) {
                mCircleBand.setVisibility(View.VISIBLE);
                // Passing this registers the fragment as the SubsectionChangeListener, so a tap
                // reaches notifyChangeSubsection.
                mCircleBand.initUI(getActivity(), mSectionId, this);
                mCircleBand.selectSubsection(mSubsectionIndex);
            }

            //INIT ICON CIRCLE BAND CATEGORY
            if (mCategoryTemplate == CategoryTemplate.ICON_CIRCLEBAND) {
                mCategorieIconCircleBand.setVisibility(View.VISIBLE);
                mCategorieIconCircleBand.initUI(getActivity(), mSectionId, this);
                mCategorieIconCircleBand.selectSubsection(mSubsectionIndex);
                // Only the icon template also shows the arrow on the navbar.
                mNavbar.showCircleBandArrow(true);
            }

            //INIT DROPDOWN CATEGORY
            if (mCategoryTemplate == CategoryTemplate.DROPDOWN) {
                mCategorieDropdown.setVisibility(View.VISIBLE);
                mCategorieDropdown.initUI(getActivity(), mSectionId, this);
                mCategorieDropdown.selectSubsection(mSubsectionIndex);
            }
        }

        computeUnderNavbarHeight();

        return view;
    }

    public void configureAdBanner() {
        // ClassicV3 users get the banner from subscription LiveData, observed for the view's
        // lifecycle. Other users get a direct banner setup for the section.
        if (GBApiUserHelper.INSTANCE.isClassicV3()) {
            GBClassicV3ModuleManager.INSTANCE
                    .getBridgeImplementation()
                    .getSubscriptionsManager()
                    .getUserSubscriptionsLiveData()
                    .observe(this.getViewLifecycleOwner(), onSubscriptionChanged());
        } else
            mAdView.initializeAdBanner(mSectionId);
    }

    @Override
    public void notifyChangeSubsection(int newSubsection) {
        // Stored first, so the item request and the stats title both use the new subsection.
        mSubsectionIndex = newSubsection;

        // Passes true as the last argument, where onRefresh passes false.
        DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);

        StatsManager.getInstance().trackEvent("category", "Did Appear",
                Settings.getGbsettingsSectionsSubsectionsTitle(mSectionId, mSubsectionIndex));
    }

    @Override
    public void onRefresh() {
        StatsManager.getInstance().trackEvent("section", "Refreshed", Settings.getGbsettingsSectionsTitle(mSectionId));
        DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, false);
    }

    @Override
    public void onLoadMore() {
        // Only load-more passes nextPage and mSortingName, through the longer getItems overload.
        DataManager.instance().getItems(this, nextPage, mSectionId, mSubsectionIndex, mSortingName, false, true, true, false, false);
    }

    public ArrayList<GBItem> getItemsList() {
        return mItemsList;
    }
}
