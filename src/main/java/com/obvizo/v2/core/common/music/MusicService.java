/*
 * Plays a list of items handed over in the start intent, one MediaPlayer at a time, and publishes
 * metadata and playback state to a media session whose callbacks carry play, pause, stop, skip and
 * reset commands. Each play call releases the previous player, prepares the new item's URL
 * asynchronously and starts it once prepared unless a pause came in meanwhile; when an item ends
 * it moves to the next one or reports stopped after the last. Every state change rebuilds the
 * allowed actions and refreshes the notification through MusicNotificationManager.
 */
package com.obvizo.v2.core.common.music;

import static android.support.v4.media.MediaMetadataCompat.*;
import static android.support.v4.media.session.PlaybackStateCompat.*;
import static com.obvizo.v2.core.common.music.MusicNotificationManager.*;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.obvizo.v2.core.data.models.content.GBItem;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.ModuleType;

import java.io.IOException;
import java.util.ArrayList;

/** Plays a section's items behind the media session that the player notification drives. */
public class MusicService extends Service {

    public static final String EXTRA_ITEMS = "items";
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_SECTION_ID = "sectionId";
    public static final String EXTRA_PLAYLIST_ID = "playlistId";

    private MediaSessionCompat mSession;
    private MusicNotificationManager mNotificationManager;
    private MediaPlayer mPlayer;
    /**
     * True only between the prepared callback and the next release; the player is queried or
     * started only while it holds.
     */
    private boolean mPrepared;
    /**
     * Set by play and onPlay and cleared by pause, so a pause during buffering keeps the prepared
     * player from starting.
     */
    private boolean mPlayWhenPrepared;

    private ArrayList<GBItem> mItems = new ArrayList<>();
    private int mPosition;
    private String mSectionId;
    private String mPlaylistId;

    @Override
    public void onCreate() {
        super.onCreate();
        mSession = new MediaSessionCompat(this, "MusicService");
        mSession.setCallback(new SessionCallback());
        mSession.setActive(true);
        // Its constructor can throw RemoteException; setState and onDestroy use the manager
        // unconditionally, so creation fails instead.
        try {
            mNotificationManager = new MusicNotificationManager(this);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart with no intent, or an intent without items, changes nothing; START_NOT_STICKY
        // keeps the system from recreating the service after it is killed.
        if (intent != null && intent.hasExtra(EXTRA_ITEMS)) {
            mItems = (ArrayList<GBItem>) intent.getSerializableExtra(EXTRA_ITEMS);
            mSectionId = intent.getStringExtra(EXTRA_SECTION_ID);
            mPlaylistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);
            // A missing position starts at the first item; a position outside the list makes play
            // throw.
            play(intent.getIntExtra(EXTRA_POSITION, 0));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        release();
        mNotificationManager.stopNotification();
        mSession.release();
        super.onDestroy();
    }

    public MediaSessionCompat.Token getSessionToken() {
        return mSession.getSessionToken();
    }

    public void startForegroundForMusicService(int id, Notification notification) {
        startForeground(id, notification);
    }

    public void stopForegroundForMusicService(boolean removeNotification) {
        stopForeground(removeNotification);
    }

    private void play(int position) {
        // Frees the previous item's player before creating the next, so only one player exists at
        // a time.
        release();
        mPosition = position;
        GBItem item = mItems.get(position);
        mPlayer = new MediaPlayer();
        mPlayWhenPrepared = true;
        mPlayer.setOnPreparedListener(player -> {
            mPrepared = true;
            if (mPlayWhenPrepared) startPlayer();
        });
        mPlayer.setOnCompletionListener(player -> {
            // Example with 3 items: finishing index 1 plays index 2, and finishing index 2 reports
            // stopped since 3 is not below 3.
            if (mPosition + 1 < mItems.size()) play(mPosition + 1);
            else setState(STATE_STOPPED);
        });
        // The media id is the section id, which onPlayFromMediaId compares against.
        mSession.setMetadata(new MediaMetadataCompat.Builder()
                .putString(METADATA_KEY_MEDIA_ID, mSectionId)
                .putString(METADATA_KEY_DISPLAY_TITLE, item.title)
                .putString(METADATA_KEY_DISPLAY_SUBTITLE, item.subtitle)
                .putString(MEDIA_METADATA_SECTION_ID, mSectionId)
                .putString(MEDIA_METADATA_PLAYLIST_ID, mPlaylistId)
                .putString(MEDIA_METADATA_LARGE_THUMBNAIL, item.thumbnailUrl)
                .putString(MEDIA_METADATA_UNFORMATTED_ID, item.id)
                .build());
        try {
            mPlayer.setDataSource(item.mediaUrl);
            mPlayer.prepareAsync();
            setState(STATE_BUFFERING);
        } catch (IOException e) {
            // When setDataSource fails the player is never prepared, and the error state is
            // published instead of buffering.
            setState(STATE_ERROR);
        }
    }

    private void release() {
        if (mPlayer != null) mPlayer.release();
        mPlayer = null;
        mPrepared = false;
    }

    private void startPlayer() {
        mPlayer.start();
        setState(STATE_PLAYING);
    }

    private void pause(int state) {
        mPlayWhenPrepared = false;
        // An unprepared player is left alone; clearing mPlayWhenPrepared already keeps it from
        // starting once prepared.
        if (mPrepared && mPlayer.isPlaying()) mPlayer.pause();
        setState(state);
    }

    private void setState(int state) {
        long actions = ACTION_PLAY | ACTION_PAUSE
                | ACTION_STOP | ACTION_PLAY_FROM_MEDIA_ID;
        // Live sections offer no skipping; others offer previous only past the first item and next
        // only before the last.
        boolean live = Settings.getGbsettingsSectionsType(mSectionId) == ModuleType.LIVE;
        // Example: position 0 of 3 in a non-live section adds next but not previous.
        if (!live && mPosition > 0) actions |= ACTION_SKIP_TO_PREVIOUS;
        if (!live && mPosition + 1 < mItems.size()) actions |= ACTION_SKIP_TO_NEXT;
        // Reading the position needs a prepared player; before that the position is reported as
        // unknown.
        long position = mPrepared ? mPlayer.getCurrentPosition() : PLAYBACK_POSITION_UNKNOWN;
        mSession.setPlaybackState(new PlaybackStateCompat.Builder().setActions(actions).setState(state, position, 1f).build());
        mNotificationManager.startNotification(mSectionId, mPlaylistId);
    }

    private class SessionCallback extends MediaSessionCompat.Callback {

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            // The media id is the section id: plays that section's current item.
            if (mediaId.equals(mSectionId)) onPlay();
        }

        @Override
        public void onPlay() {
            mPlayWhenPrepared = true;
            // With no player, after a reset or before any start, the current item is prepared
            // again; a player still buffering starts on its own once prepared.
            if (mPlayer == null) play(mPosition);
            else if (mPrepared && !mPlayer.isPlaying()) startPlayer();
        }

        @Override
        public void onPause() {
            pause(STATE_PAUSED);
        }

        /** Pauses and keeps the buffer. */
        @Override
        public void onStop() {
            pause(STATE_STOPPED);
        }

        @Override
        public void onSkipToNext() {
            // Out-of-range skips are ignored, matching the actions advertised in setState.
            if (mPosition + 1 < mItems.size()) play(mPosition + 1);
        }

        @Override
        public void onSkipToPrevious() {
            if (mPosition > 0) play(mPosition - 1);
        }

        /** ACTION_RESET stops and drops the buffer: the next play prepares the stream again. */
        @Override
        public void onCustomAction(String action, Bundle extras) {
            if (!ACTION_RESET.equals(action)) return;
            // mPosition is kept, so a later play prepares the same item again.
            release();
            setState(STATE_STOPPED);
        }
    }
}
