/*
 * Checks the music service's notification. play opens a section by deep link, taps its first item
 * and builds the MusicService from the start intent that tap produced. tap presses notification
 * buttons and waits until the title and button labels match. The three shadows record the media
 * session's metadata and callback, and send transport-control calls back to that callback on its
 * handler, so button presses reach the service.
 */
package com.obvizo.v2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import com.obvizo.ihorror.R;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;
import com.obvizo.v2.core.common.music.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MusicTest.ShadowSession.class, MusicTest.ShadowController.class, MusicTest.ShadowControls.class})
public class MusicTest {

    // Counts how often the player asks for a source's media info, once for each source it sets up.
    private int mPreparations;
    private MusicService mService;

    private void play(String section) throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            mPreparations++;
            return new ShadowMediaPlayer.MediaInfo(100000, 0);
        });
        ListView list = AppStart.find(AppStart.start(AppStart.LINK + section).get().getWindow().getDecorView(), ListView.class).get(0);
        AppStart.waitFor(() -> list.getCount() > 0);
        list.performItemClick(null, 0, 0);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric records the started service without running it, so the test creates it and
        // delivers the start command itself.
        mService = Robolectric.buildService(MusicService.class, start).create().startCommand(0, 1).get();
    }

    private Notification shown() {
        return shadowOf(mService).getLastForegroundNotification();
    }

    /** Taps the button (-1: none), then waits for the notification's title and buttons. */
    private void tap(int button, String expected) throws Exception {
        // This is an index into the notification's actions: with Previous, Pause and Next shown, 1
        // is Pause.
        if (button >= 0) shown().actions[button].actionIntent.send();
        AppStart.waitFor(() -> {
            String state = shown().extras.getString(Notification.EXTRA_TITLE);
            // The state is the title followed by each action's title, e.g. "Episode 2 Previous
            // Pause Next".
            for (Notification.Action action : shown().actions) state += " " + action.title;
            return state.equals(expected);
        });
    }

    @Test
    public void buttonsDrivePlaybackAndContentIntentOpensTheSection() throws Exception {
        play("podcast");
        tap(-1, "Episode 1 Pause Next");
        assertEquals(NotificationManager.IMPORTANCE_LOW, mService.getSystemService(NotificationManager.class)
                .getNotificationChannel(shown().getChannelId()).getImportance());
        // Index 1 is Next here and moves to episode 2; then index 1 is Pause, then Play, and index
        // 0, Previous, returns to episode 1.
        tap(1, "Episode 2 Previous Pause Next");
        tap(1, "Episode 2 Previous Play Next");
        tap(1, "Episode 2 Previous Pause Next");
        tap(0, "Episode 1 Pause Next");
        // The notification's tap intent opens the splash screen with a deep link naming the
        // section and the playing item.
        Intent open = shadowOf(shown().contentIntent).getSavedIntent();
        assertEquals(SplashscreenActivity.class.getName() + AppStart.LINK + "podcast&item=t1",
                open.getComponent().getClassName() + open.getDataString());
        // Following that link ends on a fragment whose sectionId argument is podcast.
        assertEquals("podcast", AppStart.start(open.getDataString()).get().getSupportFragmentManager().getFragments().get(0)
                .requireArguments().getString("sectionId"));
    }

    @Test
    public void disabledPlayerPostsNoneAndLiveStopDropsTheBuffer() throws Exception {
        play("stories");
        assertEquals(0, shadowOf(mService.getSystemService(NotificationManager.class)).size());
        play("radio");
        tap(-1, "Night radio Pause");
        // A live stream's first button is stop rather than pause.
        assertEquals(R.drawable.ic_stop_white_24dp, shown().actions[0].getIcon().getResId());
        // The counter is reset so that only preparations caused by the stop and play are counted.
        mPreparations = 0;
        tap(0, "Night radio Play");
        tap(0, "Night radio Pause");
        // Exactly one new preparation shows that play after stop sets the stream up again instead
        // of resuming it.
        assertEquals(1, mPreparations);
    }

    // Stand-in for the platform's media session service, which Robolectric lacks.
    private static MediaMetadata sMetadata;
    // The session callback and handler are static, so each new session's setCallback replaces the
    // previous one.
    private static MediaSession.Callback sCallback;
    private static Handler sHandler;

    private static void post(Consumer<MediaSession.Callback> call) {
        // Calls run later on the session's handler, as the platform delivers them, not inside the
        // caller's stack.
        sHandler.post(() -> call.accept(sCallback));
    }

    @Implements(MediaSession.class)
    public static class ShadowSession {
        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            sMetadata = metadata;
        }

        @Implementation
        protected void setCallback(MediaSession.Callback callback, Handler handler) {
            sCallback = callback;
            // Without a given handler, callbacks run on the looper of the thread that called
            // setCallback.
            sHandler = handler != null ? handler : new Handler();
        }
    }

    @Implements(MediaController.class)
    public static class ShadowController extends ShadowMediaController {
        @Implementation
        protected MediaMetadata getMetadata() {
            // Returns the metadata last set on any shadowed session, which links controller and
            // session without the platform service.
            return sMetadata;
        }
    }

    @Implements(MediaController.TransportControls.class)
    public static class ShadowControls {
        /**
         * Each transport control becomes the matching MediaSession.Callback call, posted through
         * post().
         */
        @Implementation protected void pause() { post(MediaSession.Callback::onPause); }
        @Implementation protected void stop() { post(MediaSession.Callback::onStop); }
        @Implementation protected void skipToNext() { post(MediaSession.Callback::onSkipToNext); }
        @Implementation protected void skipToPrevious() { post(MediaSession.Callback::onSkipToPrevious); }
        @Implementation protected void playFromMediaId(String id, Bundle extras) { post(c -> c.onPlayFromMediaId(id, extras)); }
        @Implementation protected void sendCustomAction(String action, Bundle args) { post(c -> c.onCustomAction(action, args)); }
    }
}
