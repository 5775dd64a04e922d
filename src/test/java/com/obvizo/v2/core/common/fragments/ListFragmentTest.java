package com.obvizo.v2.core.common.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.obvizo.ihorror.R;
import com.obvizo.v2.Apps;
import com.obvizo.v2.core.common.activities.RootActivity;
import com.obvizo.v2.core.common.views.CategoryView;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.modules.classicV3.GBClassicV3ModuleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListFragmentTest {

    private static ItemsListFragment open(ActivityController<RootActivity> controller, int items) {
        ItemsListFragment fragment = (ItemsListFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.root_container);
        Apps.waitFor(() -> fragment.getmItemsList().size() == items);
        return fragment;
    }

    private static String titles(SimpleNavbarListFragment fragment) {
        return fragment.getmItemsList().toString();
    }

    private static boolean logged(String event) {
        return ShadowLog.getLogsForTag("StatsManager").stream().anyMatch(log -> log.msg.equals(event));
    }

    @Test
    public void startsOnFirstSectionWithSortedPagesAndKeepsPickedSubsection() throws Exception {
        ActivityController<RootActivity> controller = Apps.start(null);
        ItemsListFragment fragment = open(controller, 5);
        assertEquals("[Alien, Carrie, Halloween, Psycho, The Fog]", titles(fragment));
        assertSame(fragment, FragmentManager.findFragment(fragment.requireView()));
        assertEquals(List.of(fragment.mCircleBand), Apps.find(fragment.requireView(), CategoryView.class));

        fragment.mCircleBand.getChildAt(2).performClick();
        Apps.waitFor(() -> titles(fragment).equals("[Doom, Inside, Limbo, Myst]"));
        assertTrue(logged("category / Did Appear / Games"));

        controller.recreate();
        ItemsListFragment restored = open(controller, 4);
        assertEquals(2, restored.mSubsectionIndex);
        assertEquals("[Doom, Inside, Limbo, Myst]", titles(restored));
        assertEquals(0xFFFFFFFF, ((TextView) restored.mCircleBand.getChildAt(2)).getCurrentTextColor());
    }

    @Test
    public void refreshCacheFailureAndSingleSubsection() throws Exception {
        ItemsListFragment fragment = open(Apps.start(Apps.LINK + "news"), 5);
        assertEquals(List.of(fragment.mCategorieDropdown), Apps.find(fragment.requireView(), CategoryView.class));
        fragment.onRefresh();
        assertTrue(logged("section / Refreshed / News"));
        assertEquals(5, fragment.getmItemsList().size());
        Apps.waitFor(() -> fragment.getmItemsList().size() == 3);

        Apps.waitFor(() -> fragment.getmItemsList().size() == 5);
        DataManager.instance().getItems(fragment, "news", 0, true);
        assertEquals(3, fragment.getmItemsList().size());
        fragment.nextPage = "http://localhost:8642/missing";
        fragment.onLoadMore();
        Apps.waitFor(() -> !ShadowLog.getLogsForTag("ItemsListFragment").isEmpty());

        assertTrue(Apps.find(open(Apps.start(Apps.LINK + "classics"), 4)
                .requireView(), CategoryView.class).isEmpty());
    }

    @Test
    public void bannerForEveryoneElseAndForClassicV3UsersWithoutSubscription() throws Exception {
        assertEquals(View.VISIBLE, open(Apps.start(null), 5).mAdView.getVisibility());
        GBClassicV3ModuleManager.SubscriptionsManager subscriptions =
                GBClassicV3ModuleManager.INSTANCE.getBridgeImplementation().getSubscriptionsManager();
        Apps.setSetting("classicV3", true);
        try {
            ItemsListFragment fragment = open(Apps.start(null), 5);
            assertEquals(View.VISIBLE, fragment.mAdView.getVisibility());
            subscriptions.setUserSubscriptions(List.of("premium"));
            assertEquals(View.GONE, fragment.mAdView.getVisibility());
        } finally {
            Apps.setSetting("classicV3", false);
            subscriptions.setUserSubscriptions(new ArrayList<>());
        }
    }
}
