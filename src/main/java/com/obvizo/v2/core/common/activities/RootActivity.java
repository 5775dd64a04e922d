/*
 * Builds the top-level screen: a horizontal bar with one button for each configured section, above
 * a container that holds the current section's fragment. The section to show comes from the
 * launching intent's deep-link fragment, both on first creation and when a new intent reaches the
 * running activity, and a button tap switches to its section directly. showSection picks a form
 * fragment or an items list by section type and replaces the container's content, passing the
 * section id as the fragment's argument.
 */
package com.obvizo.v2.core.common.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obvizo.ihorror.R;
import com.obvizo.v2.core.common.fragments.ItemsListFragment;
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;
import com.obvizo.v2.core.forms.FormFragment;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.ModuleType;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** One button a section, and the deep link's section (#!section=ID&item=ID) or the first. */
public class RootActivity extends FragmentActivity {

    /**
     * Callback through which category views report a newly picked subsection index.
     */
    public interface SubsectionChangeListener {
        void notifyChangeSubsection(int newSubsection);
    }

    /**
     * Captures the value after "section=" up to the next ampersand or the end, e.g. "a1" from
     * "section=a1&item=7".
     */
    private static final Pattern SECTION = Pattern.compile("section=([^&]+)");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout buttons = new LinearLayout(this);
        for (String sectionId : Settings.getGbsettingsSectionsIds()) {
            Button button = new Button(this);
            button.setText(Settings.getGbsettingsSectionsTitle(sectionId));
            button.setOnClickListener(v -> showSection(sectionId));
            buttons.addView(button);
        }
        HorizontalScrollView bar = new HorizontalScrollView(this);
        bar.addView(buttons);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.root_container);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar);
        // Width -1 matches the parent, and height 0 with weight 1 lets the container take all the
        // height left under the bar.
        root.addView(container, new LinearLayout.LayoutParams(-1, 0, 1));
        setContentView(root);
        // Only on a fresh start: after recreation the fragment manager restores the shown fragment
        // itself, and replacing it here would discard the restored one.
        if (savedInstanceState == null) showSection(sectionOf(getIntent()));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showSection(sectionOf(intent));
    }

    private static String sectionOf(Intent intent) {
        Uri link = intent.getData();
        // A missing link or link fragment is matched against an empty string, so find fails and
        // the first section is used.
        Matcher matcher = SECTION.matcher(link == null || link.getFragment() == null ? "" : link.getFragment());
        List<String> sectionIds = Settings.getGbsettingsSectionsIds();
        // An id that is not a configured section also falls back to the first section; an empty
        // section list makes get(0) throw.
        return matcher.find() && sectionIds.contains(matcher.group(1)) ? matcher.group(1) : sectionIds.get(0);
    }

    private void showSection(String sectionId) {
        Fragment fragment = Settings.getGbsettingsSectionsType(sectionId) == ModuleType.FORM
                ? new FormFragment() : new ItemsListFragment();
        Bundle arguments = new Bundle();
        arguments.putString(SimpleNavbarFragment.ARG_SECTION_ID, sectionId);
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(R.id.root_container, fragment).commit();
    }
}
