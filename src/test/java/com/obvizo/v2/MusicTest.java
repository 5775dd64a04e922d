package com.obvizo.v2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.v4.media.session.MediaControllerCompat;
import android.widget.ListView;

import com.obvizo.ihorror.R;
import com.obvizo.v2.core.common.music.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    private int mPreparations;
    private MusicService mService;

    private void play(String section) throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            mPreparations++;
            return new ShadowMediaPlayer.MediaInfo(100000, 0);
        });
        ListView list = Apps.find(Apps.start(Apps.LINK + section).get().getWindow().getDecorView(), ListView.class).get(0);
        Apps.waitFor(() -> list.getCount() > 0);
        list.performItemClick(null, 0, 0);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        mService = Robolectric.buildService(MusicService.class, start).create().startCommand(0, 1).get();
    }

    private Notification notification() {
        return shadowOf(mService).getLastForegroundNotification();
    }

    /** Waits for the playback state, the notification's title and its buttons. */
    private void shows(String expected) {
        MediaControllerCompat controller = new MediaControllerCompat(mService, mService.getSessionToken());
        Apps.waitFor(() -> {
            String shown = controller.getPlaybackState().getState() + " " + notification().extras.get(Notification.EXTRA_TITLE);
            for (Notification.Action action : notification().actions) shown += " " + action.title;
            return shown.equals(expected);
        });
    }

    private void tap(int button, String expected) throws Exception {
        notification().actions[button].actionIntent.send();
        shows(expected);
    }

    @Test
    public void notificationButtonsDrivePlaybackAndOpenTheSection() throws Exception {
        play("podcast");
        shows("3 Episode 1 Pause Next");
        tap(1, "3 Episode 2 Previous Pause Next");
        tap(1, "2 Episode 2 Previous Play Next");
        tap(1, "3 Episode 2 Previous Pause Next");
        tap(0, "3 Episode 1 Pause Next");
        Intent open = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals("SplashscreenActivity " + Apps.LINK + "podcast&item=t1", open.getComponent().getShortClassName()
                .replaceAll(".*\\.", "") + " " + open.getData());
        assertEquals("podcast", Apps.start(open.getDataString()).get().getSupportFragmentManager().getFragments().get(0)
                .requireArguments().getString("sectionId"));
    }

    @Test
    public void disabledPlayerPostsNoneAndLiveStopDropsTheBuffer() throws Exception {
        play("stories");
        assertEquals(0, shadowOf(mService.getSystemService(NotificationManager.class)).size());
        play("radio");
        shows("3 Night radio Pause");
        assertEquals(R.drawable.ic_stop_white_24dp, notification().actions[0].getIcon().getResId());
        mPreparations = 0;
        tap(0, "1 Night radio Play");
        tap(0, "3 Night radio Pause");
        assertEquals(1, mPreparations);
    }
}
