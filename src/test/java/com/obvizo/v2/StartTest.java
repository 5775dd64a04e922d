package com.obvizo.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.obvizo.ihorror.R;
import com.obvizo.v2.core.common.activities.RootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsOnTheFirstSectionAndFindsItsFragment() throws Exception {
        RootActivity activity = Apps.start(null).get();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.root_container);
        assertEquals("horror", fragment.requireArguments().getString("sectionId"));
        assertSame(fragment, FragmentManager.findFragment(fragment.requireView()));
    }

    @Test
    public void deepLinkOpensItsSection() throws Exception {
        RootActivity activity = Apps.start(CommonConstants.DEEP_LINKING_CUSTOM_SCHEME + "#!section=radio&item=l1").get();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.root_container);
        assertEquals("radio", fragment.requireArguments().getString("sectionId"));
    }
}
