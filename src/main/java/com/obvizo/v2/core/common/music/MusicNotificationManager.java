package com.obvizo.v2.core.common.music;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.obvizo.ihorror.R;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;
import com.obvizo.v2.core.common.music.utils.AlbumArtCache;
import com.obvizo.v2.core.common.utils.IntentUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.ModuleType;

/**
 * Keeps track of a notification and updates it automatically for a given
 * MediaSession. Is responsible for displaying and updating the notification.
 */
public class MusicNotificationManager extends BroadcastReceiver
{
    /**
     * Same id is used to start, update and cancel the player notification, so they all act on one
     * notification.
     */
    private static final int NOTIFICATION_MUSIC_ID = 103;
    private static final int REQUEST_CODE = 100;

    private static final String ACTION_PAUSE = "com.obvizo.ihorror.pause";
    private static final String ACTION_PLAY = "com.obvizo.ihorror.play";
    private static final String ACTION_STOP = "com.obvizo.ihorror.stop";
    private static final String ACTION_PREV = "com.obvizo.ihorror.prev";
    private static final String ACTION_NEXT = "com.obvizo.ihorror.next";
    /**
     * Custom action sent instead of stop for live streams set to drop their buffer when stopped.
     */
    static final String ACTION_RESET = "ACTION_RESET";

    static final String MEDIA_METADATA_SECTION_ID = "__SECTION_ID__";
    static final String MEDIA_METADATA_PLAYLIST_ID = "__PLAYLIST_ID__";
    static final String MEDIA_METADATA_LARGE_THUMBNAIL = "__LARGE_THUMBNAIL__";
    static final String MEDIA_METADATA_UNFORMATTED_ID = "__UNFORMATTED_ID__";

    private static final String DEFAULT_MEDIA_CHANNEL = "media_channel";
    private static final String DEFAULT_MEDIA_CHANNEL_NAME = "gb_media_channel";

    private MusicService mMusicService;

    private MediaControllerCompat.TransportControls mTransportControls;

    private PlaybackStateCompat mPlaybackState;
    private MediaMetadataCompat mMetadata;
    private MediaControllerCompat mController;
    private MediaSessionCompat.Token mSessionToken;

    private NotificationManagerCompat mNotificationManager;

    private final PendingIntent mPauseIntent;
    private final PendingIntent mPlayIntent;
    private final PendingIntent mStopIntent;
    private final PendingIntent mPreviousIntent;
    private final PendingIntent mNextIntent;

    private String mSectionId;
    private String mPlaylistId;

    private boolean mIsLiveStream;
    private boolean mNotificationDisplayed;

    private final int mNotificationColor;

    public MusicNotificationManager(MusicService musicService) throws RemoteException
    {
        // Create the Music Notification manager
        mMusicService = musicService;
        // Must run before anything uses mController or mTransportControls; without a session token
        // both stay null.
        updateSessionToken();

        mNotificationColor = Color.DKGRAY;

        mNotificationManager = NotificationManagerCompat.from(mMusicService);

        // Process package
        String pkg = mMusicService.getPackageName();

        // Create pending intents for notification manager
        int flag = IntentUtils.getPendingIntentFlags(PendingIntent.FLAG_CANCEL_CURRENT);
        mPauseIntent = PendingIntent.getBroadcast(mMusicService, REQUEST_CODE,
                new Intent(ACTION_PAUSE).setPackage(pkg), flag);
        mPlayIntent = PendingIntent.getBroadcast(mMusicService, REQUEST_CODE,
                new Intent(ACTION_PLAY).setPackage(pkg), flag);
        mStopIntent = PendingIntent.getBroadcast(mMusicService, REQUEST_CODE,
                new Intent(ACTION_STOP).setPackage(pkg), flag);
        mPreviousIntent = PendingIntent.getBroadcast(mMusicService, REQUEST_CODE,
                new Intent(ACTION_PREV).setPackage(pkg), flag);
        mNextIntent = PendingIntent.getBroadcast(mMusicService, REQUEST_CODE,
                new Intent(ACTION_NEXT).setPackage(pkg), flag);

        // Clears any notification left over from an earlier run of the service.
        mNotificationManager.cancelAll();
    }

    /**
     * Posts the notification and starts tracking the session to keep it
     * updated.
     */
    public void startNotification(String sectionId, String playlistId)
    {
        // Both ids are required; without them the section settings can't be read.
        if(sectionId == null || playlistId == null) return;

        // Do nothing if the notification player is disabled
        if(Settings.getGbsettingsSectionsDisablenotificationplayer(sectionId)) return;

        // Get the current Media Metadata (from the last mediaId played)
        // And create and get the notification
        mMetadata = mController.getMetadata();
        mPlaybackState = mController.getPlaybackState();
        // Compared before createNotification overwrites mPlaylistId with the new playlist.
        boolean newPlaylist = !mNotificationDisplayed || !playlistId.equals(mPlaylistId);
        Notification notification = createNotification();

        // Start listening for playback changes if new item or playlists
        if(newPlaylist)
        {
            if(notification != null)
            {
                // Drops the last playlist's registrations, so that no action fires twice.
                if(mNotificationDisplayed)
                {
                    mController.unregisterCallback(mCb);
                    mMusicService.unregisterReceiver(this);
                }
                // Register a Callback to start/stop the service foreground state
                mController.registerCallback(mCb);

                // Start listening for intents coming from notification actions
                IntentFilter filter = new IntentFilter();
                filter.addAction(ACTION_NEXT);
                // Live streams expose stop instead of pause, matching the button built in
                // addPlayPauseAction; mIsLiveStream is set by createNotification just above.
                filter.addAction(mIsLiveStream ? ACTION_STOP : ACTION_PAUSE);
                filter.addAction(ACTION_PLAY);
                filter.addAction(ACTION_PREV);
                mMusicService.registerReceiver(this, filter);
            }
        }

        // Start the foreground notification
        if(notification != null)
        {
            // Set before going foreground so setNotificationPlaybackState in later rebuilds sees
            // the notification as shown.
            mNotificationDisplayed = true;
            mMusicService.startForegroundForMusicService(NOTIFICATION_MUSIC_ID, notification);
        }
    }

    /**
     * Creates a Notification Channel (that's not eligible for sound/light...)
     * for notifications
     *
     * @param channelId Id of the channel
     * @param channelName Name of the channel
     */
    @TargetApi(Build.VERSION_CODES.O)
    private String createNotificationChannel(String channelId, String channelName)
    {
        // Low importance keeps the media notification silent, with no sound or light.
        NotificationChannel chan = new NotificationChannel(
                channelId, channelName, NotificationManager.IMPORTANCE_LOW);

        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        NotificationManager notificationManager =
                (NotificationManager) GBApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(chan);

        return channelId;
    }

    /**
     * Removes the notification and stops tracking the session.
     */
    public void stopNotification()
    {
        if(mNotificationDisplayed)
        {
            // Cleared first so a repeat call does nothing.
            mNotificationDisplayed = false;
            mController.unregisterCallback(mCb);
            mMusicService.stopForegroundForMusicService(true);

            try
            {
                mNotificationManager.cancel(NOTIFICATION_MUSIC_ID);
                // Throws if the receiver was never registered, which happens when
                // startNotification got a null notification.
                mMusicService.unregisterReceiver(this);
            }
            catch(IllegalArgumentException ex)
            {
                // ignore if the receiver is not registered.
            }
        }
    }

    public void setStarted(boolean started)
    {
        // Lets the service mark the notification as shown or not without posting or removing it.
        mNotificationDisplayed = started;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if(action == null) return;

        switch(action)
        {
            case ACTION_PAUSE:
                mTransportControls.pause();
                break;

            case ACTION_PLAY:
                // Replays the last played media id; a null or invalid id is ignored.
                String mediaId = mMetadata.getDescription().getMediaId();
                if(Utils.isStringValid(mediaId)) mTransportControls.playFromMediaId(mediaId, null);
                break;

            case ACTION_STOP:
                if(Settings.getGbsettingsSectionsLivenobufferwhenstopped(mSectionId))
                    mTransportControls.sendCustomAction(ACTION_RESET, null);
                else
                    mTransportControls.stop();
                break;

            case ACTION_PREV:
                mTransportControls.skipToPrevious();
                break;

            case ACTION_NEXT:
                mTransportControls.skipToNext();
                break;

            default:
                break;
        }
    }

    /**
     * Update the state based on a change on the session token. Called either
     * when we are running for the first time or when the media session owner
     * has destroyed the session (see
     * {@link MediaControllerCompat.Callback#onSessionDestroyed()})
     */
    private void updateSessionToken() throws RemoteException
    {
        MediaSessionCompat.Token freshToken = mMusicService.getSessionToken();
        // Only acts when the token changed, including going from none to one or from one to none.
        if(mSessionToken == null && freshToken != null || mSessionToken != null && !mSessionToken.equals(freshToken))
        {
            if(mController != null)
            {
                mController.unregisterCallback(mCb);
            }
            mSessionToken = freshToken;
            if(mSessionToken != null)
            {
                mController = new MediaControllerCompat(mMusicService, mSessionToken);
                mTransportControls = mController.getTransportControls();
                // The callback is re-attached to the new controller only while the notification is
                // shown, as startNotification would have done.
                if(mNotificationDisplayed)
                {
                    mController.registerCallback(mCb);
                }
            }
        }
    }

    /**
     * Create an intent to resume activity of the app
     */
    private PendingIntent createContentIntent(MediaDescriptionCompat mediaDescription)
    {
        // Create open intent
        Intent openUI = new Intent(mMusicService, SplashscreenActivity.class);
        openUI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        openUI.setData(Uri.parse(createInternalLink(mediaDescription)));

        // Create pending intent
        int flag = IntentUtils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT);
        return PendingIntent.getActivity(mMusicService, REQUEST_CODE, openUI, flag);
    }

    /**
     * Create Deeplinking link
     */
    private String createInternalLink(MediaDescriptionCompat mediaDescription )
    {
        String mediaId = mediaDescription.getMediaId();
        String unformattedId = mMetadata.getString(MEDIA_METADATA_UNFORMATTED_ID);

        // Without both ids no deep link can be built and the content intent gets an empty data
        // URI.
        if(TextUtils.isEmpty(mediaId) || TextUtils.isEmpty(unformattedId))
            return "";

        // mediaId fills the section slot and the unformatted id the item slot.
        return String.format(CommonConstants.DEEP_LINKING_CUSTOM_SCHEME + "#!section=%s&item=%s", mediaId, unformattedId);
    }

    /**
     * Creates a Notification for the media
     */
    private Notification createNotification()
    {
        // Do Nothing if no media or playback state
        if(mMetadata == null || mPlaybackState == null) return null;

        mSectionId = mMetadata.getString(MEDIA_METADATA_SECTION_ID);
        mPlaylistId = mMetadata.getString(MEDIA_METADATA_PLAYLIST_ID);

        // The section id is written as a string even when the metadata holds none.
        ModuleType moduleType = Settings.getGbsettingsSectionsType(String.valueOf(mSectionId));
        mIsLiveStream = (moduleType == ModuleType.LIVE);

        // Create Notification Builder
        String channelId;
        // Channels exist only from Android O; on older versions the id is just passed to the
        // builder.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            channelId = createNotificationChannel(DEFAULT_MEDIA_CHANNEL, DEFAULT_MEDIA_CHANNEL_NAME);
        else
            channelId = DEFAULT_MEDIA_CHANNEL;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mMusicService, channelId);

        // Set metadata on Notification
        MediaDescriptionCompat description = mMetadata.getDescription();
        Bitmap bigImage;
        String bigThumbnailUrl = mMetadata.getString(MEDIA_METADATA_LARGE_THUMBNAIL);
        // A failed large thumbnail load falls back to the audio track icon; no thumbnail at all
        // uses the app icon.
        if(bigThumbnailUrl != null && !bigThumbnailUrl.isEmpty())
        {
            bigImage = AlbumArtCache.getInstance().getBigImage(bigThumbnailUrl);
            if(bigImage == null)
            {
                bigImage = BitmapFactory.decodeResource(mMusicService.getResources(), R.drawable.ic_audiotrack_white_24dp);
            }
        }
        else
        {
            bigImage = BitmapFactory.decodeResource(mMusicService.getResources(), R.drawable.icon);
        }

        // Play/pause is index 1 when previous is shown before it, else index 0; this index is the
        // only action in the compact view.
        int playPauseButtonPosition = 0;

        // If skip to previous action is enabled, add it
        if((mPlaybackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0)
        {
            builder.addAction(R.drawable.ic_skip_previous_white_24dp,
                    mMusicService.getString(R.string.label_previous), mPreviousIntent);
            playPauseButtonPosition = 1;
        }

        // Add play/pause button action
        addPlayPauseAction(builder);

        // If skip to next action is enabled, add it
        if((mPlaybackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0)
        {
            builder.addAction(R.drawable.ic_skip_next_white_24dp,
                    mMusicService.getString(R.string.label_next), mNextIntent);
        }

        // BuildColorized Notification
        builder.setColorized(true);

        // Apply media style and content
        builder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                .setShowActionsInCompactView(playPauseButtonPosition)
                .setMediaSession(mSessionToken)
                .setShowCancelButton(true)
                .setCancelButtonIntent(createActionIntent()))
               .setColor(mNotificationColor)
               .setSmallIcon(R.drawable.ic_audiotrack_white_24dp)
               .setVisibility(Notification.VISIBILITY_PUBLIC)
               .setContentIntent(createContentIntent(description))
               .setContentTitle(description.getTitle())
               .setContentText(description.getSubtitle())
               .setLargeIcon(bigImage);

        // Show elapsed time for non-live media
        if(!mIsLiveStream) builder.setUsesChronometer(true);
        setNotificationPlaybackState(builder);

        return builder.build();
    }

    /**
     * Creates the intent sent when the notification cancel button is pressed
     */
    private PendingIntent createActionIntent()
    {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setPackage(mMusicService.getPackageName());
        // The cancel button sends a media button broadcast carrying an unknown key code.
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_UNKNOWN));

        int flag = IntentUtils.getPendingIntentFlags(0);
        return PendingIntent.getBroadcast(mMusicService, 0, intent, flag);
    }

    private void addPlayPauseAction(NotificationCompat.Builder builder)
    {
        String label;
        int icon;
        PendingIntent intent;

        // Define action based on playback state
        if(mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING)
        {
            label = mMusicService.getString(R.string.label_pause);
            // Live streams show a stop icon and send stop, though the label stays "pause".
            icon = mIsLiveStream ? R.drawable.ic_stop_white_24dp : R.drawable.ic_pause_white_24dp;
            intent = mIsLiveStream ? mStopIntent : mPauseIntent;
        }
        else
        {
            label = mMusicService.getString(R.string.label_play);
            icon = R.drawable.ic_play_arrow_white_24dp;
            intent = mPlayIntent;
        }

        builder.addAction(new NotificationCompat.Action(icon, label, intent));
    }

    private void setNotificationPlaybackState(NotificationCompat.Builder builder)
    {
        // Leaves foreground but keeps the notification when there is no state or it is not shown.
        if(mPlaybackState == null || !mNotificationDisplayed)
        {
            // Stop foreground
            mMusicService.stopForegroundForMusicService(false);
            return;
        }

        if(mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING
                && mPlaybackState.getPosition() >= 0)
        {
            // Refresh notification
            builder.setWhen(System.currentTimeMillis() - mPlaybackState.getPosition()).setShowWhen(true);

            // Refresh chronometer based on proper clock supported by the OS
            if(!mIsLiveStream) builder.setUsesChronometer(true);
        }
        else
        {
            builder.setWhen(0).setShowWhen(false).setUsesChronometer(false);
        }

        // Make sure that the notification can be dismissed by the user when we are not playing:
        builder.setOngoing(mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING);
    }

    private final MediaControllerCompat.Callback mCb = new MediaControllerCompat.Callback()
    {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state)
        {
            mPlaybackState = state;

            // Stop the foreground mode when playback is stopped or has no state
            if(state.getState() == PlaybackStateCompat.STATE_STOPPED
                    || state.getState() == PlaybackStateCompat.STATE_NONE)
            {
                mMusicService.stopForegroundForMusicService(false);
            }
            // Rebuilds the notification for the new state.
            onMetadataChanged(mMetadata);
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata)
        {
            mMetadata = metadata;

            Notification notification = createNotification();
            if(notification != null)
            {
                // Updates the existing notification in place through the shared id.
                mNotificationManager.notify(NOTIFICATION_MUSIC_ID, notification);
            }
        }

        @Override
        public void onSessionDestroyed()
        {
            super.onSessionDestroyed();

            try
            {
                // The session was recreated, so the controller is rebuilt from the service's new
                // token; a failure leaves the old state.
                updateSessionToken();
            }
            catch(RemoteException ignored){}
        }
    };
}
