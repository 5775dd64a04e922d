/*
 * Robolectric helpers shared by the app's tests. start launches the app the way the launcher
 * would, setSetting edits the cached settings, waitFor polls while running main-looper work, and
 * find collects visible views of a type. The start test renders the first screen, prints its texts
 * and writes a PNG of it.
 */
package com.obvizo.v2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obvizo.v2.core.common.activities.RootActivity;
import com.obvizo.v2.data.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.ContentServer;

/** The app's start (see README), left out of the default test run, and the tests' helpers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Deep-link prefix; appending a section id, as in LINK + "news", opens that section.
     */
    public static final String LINK = CommonConstants.DEEP_LINKING_CUSTOM_SCHEME + "#!section=";

    @Test
    public void start() throws Exception {
        View screen = start(null).get().getWindow().getDecorView();
        waitFor(() -> find(screen, ListView.class).get(0).getChildCount() > 0);
        for (TextView text : find(screen, TextView.class)) System.out.println(text.getText());
        // In native graphics mode, drawing the decor view fills this bitmap with real pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Runs the launcher activity with the stub server, as Android would, and follows it. */
    public static ActivityController<RootActivity> start(String deepLink) throws Exception {
        // ContentServer is started first so the app's item requests have a server to reach.
        ContentServer.start();
        Context app = GBApplication.getAppContext();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (deepLink != null) launch.setData(Uri.parse(deepLink));
        // The launcher activity is resolved from the package's launch intent and set up, and the
        // intent it starts next is captured rather than run.
        Intent next = shadowOf(Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(android.app.Activity.class), launch).setup().get()).getNextStartedActivity();
        // RootActivity is then built from that captured intent, carrying whatever data and extras
        // the launcher activity put on it.
        return Robolectric.buildActivity(RootActivity.class, next).setup();
    }

    public static void setSetting(String key, Object value) throws Exception {
        // Calling any getter forces settings() to load the asset, so the reflected sSettings is
        // non-null before the put.
        Settings.getGbsettingsSectionsIds();
        Field settings = Settings.class.getDeclaredField("sSettings");
        settings.setAccessible(true);
        ((JSONObject) settings.get(null)).put(key, value);
    }

    public static void waitFor(BooleanSupplier condition) {
        // Polls for up to ten seconds, running queued main-looper tasks each round so that posts
        // from background threads, like FormFragment's send result, get delivered.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
        }
        // The condition is checked once more so that a timeout fails the test.
        assertTrue(condition.getAsBoolean());
    }

    public static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // A view that is not VISIBLE is skipped together with its whole subtree; the rest are
        // visited depth-first, each parent before its children.
        if (root.getVisibility() != View.VISIBLE) return found;
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(find(((ViewGroup) root).getChildAt(i), type));
        return found;
    }
}
