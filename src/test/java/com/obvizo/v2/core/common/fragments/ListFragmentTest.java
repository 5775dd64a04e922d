/*
 * Drives the items list screen end to end through AppStart. It covers the start section with
 * subsection switching and restore, then refresh, cached loads and failing loads, then the banner
 * for classicV3 users. open waits until the root fragment holds the given item count, and logged
 * checks StatsManager's log for an exact event text.
 */
package com.obvizo.v2.core.common.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.obvizo.ihorror.R;
import com.obvizo.v2.AppStart;
import com.obvizo.v2.core.common.activities.RootActivity;
import com.obvizo.v2.core.common.views.CategoryView;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.modules.classicV3.GBClassicV3ModuleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListFragmentTest {

    private static ItemsListFragment open(ActivityController<RootActivity> controller, int items) {
        ItemsListFragment fragment = (ItemsListFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.root_container);
        // The exact count is awaited, so a partly filled list does not pass.
        AppStart.waitFor(() -> fragment.getItemsList().size() == items);
        return fragment;
    }

    private static boolean logged(String event) {
        // StatsManager logs "category / action / label", so an event is matched as, e.g.,
        // "category / Did Appear / Games".
        return ShadowLog.getLogsForTag("StatsManager").stream().anyMatch(log -> log.msg.equals(event));
    }

    @Test
    public void startsOnFirstSectionWithSortedPagesAndKeepsPickedSubsection() throws Exception {
        ActivityController<RootActivity> controller = AppStart.start(null);
        ItemsListFragment fragment = open(controller, 4);
        // GBItem.toString returns the title, so the list prints as its titles in order, here
        // alphabetical.
        assertEquals("[Alien, Carrie, Halloween, The Fog]", fragment.getItemsList().toString());
        assertEquals(View.VISIBLE, fragment.mAdView.getVisibility());
        assertSame(fragment, FragmentManager.findFragment(fragment.requireView()));
        // Exactly one visible CategoryView is on screen, and it is the circle band.
        assertEquals(List.of(fragment.mCircleBand), AppStart.find(fragment.requireView(), CategoryView.class));

        // Child 2 is the Games subsection, as the logged event confirms.
        fragment.mCircleBand.getChildAt(2).performClick();
        AppStart.waitFor(() -> fragment.getItemsList().toString().equals("[Doom, Inside, Limbo, Myst]"));
        assertTrue(logged("category / Did Appear / Games"));

        // After recreate, the restored fragment still shows the Games items, and that tab's text
        // is white, marking it as picked.
        controller.recreate();
        ItemsListFragment restored = open(controller, 4);
        assertEquals("[Doom, Inside, Limbo, Myst]", restored.getItemsList().toString());
        assertEquals(0xFFFFFFFF, ((TextView) restored.mCircleBand.getChildAt(2)).getCurrentTextColor());
    }

    @Test
    public void refreshCacheFailureAndSingleSubsection() throws Exception {
        ItemsListFragment fragment = open(AppStart.start(AppStart.LINK + "news"), 4);
        assertEquals(List.of(fragment.mCategorieDropdown), AppStart.find(fragment.requireView(), CategoryView.class));
        Object first = fragment.getItemsList().get(0);
        fragment.onRefresh();
        assertTrue(logged("section / Refreshed / News"));
        // Right after refresh the old four items are still listed, so new ones are awaited by
        // object identity.
        assertEquals(4, fragment.getItemsList().size());
        AppStart.waitFor(() -> fragment.getItemsList().get(0) != first && fragment.getItemsList().size() == 4);
        // A cache load called directly, with the fragment as listener, replaces the list with
        // three items before the call returns.
        DataManager.instance().getItems(fragment, "news", 0, true);
        assertEquals(3, fragment.getItemsList().size());
        // A next page that fails makes the fragment log under its own tag, which is all that is
        // awaited.
        fragment.nextPage = "http://localhost:8642/missing";
        fragment.onLoadMore();
        AppStart.waitFor(() -> !ShadowLog.getLogsForTag("ItemsListFragment").isEmpty());

        // The classics section shows no visible CategoryView at all.
        assertTrue(AppStart.find(open(AppStart.start(AppStart.LINK + "classics"), 4)
                .requireView(), CategoryView.class).isEmpty());
    }

    @Test
    public void classicV3UserHasTheBannerUntilSubscribed() throws Exception {
        GBClassicV3ModuleManager.SubscriptionsManager subscriptions =
                GBClassicV3ModuleManager.INSTANCE.getBridgeImplementation().getSubscriptionsManager();
        // The flag is written into the cached settings and reset in finally, along with the
        // subscriptions, because both live in static state that other tests share.
        AppStart.setSetting("classicV3", true);
        try {
            ItemsListFragment fragment = open(AppStart.start(null), 4);
            assertEquals(View.VISIBLE, fragment.mAdView.getVisibility());
            subscriptions.setUserSubscriptions(List.of("premium"));
            // The banner hides right after setUserSubscriptions, with no waiting.
            assertEquals(View.GONE, fragment.mAdView.getVisibility());
        } finally {
            AppStart.setSetting("classicV3", false);
            subscriptions.setUserSubscriptions(List.of());
        }
    }
}
