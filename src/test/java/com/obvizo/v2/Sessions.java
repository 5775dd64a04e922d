package com.obvizo.v2;

import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaController;

import java.util.function.Consumer;

/**
 * Host stand-in for the platform's media session service, which Robolectric leaves out: controllers
 * read the metadata of the last session created, and transport controls reach its callback on its
 * handler. Registered in robolectric.properties.
 */
public class Sessions {

    private static MediaMetadata sMetadata;
    private static MediaSession.Callback sCallback;
    private static Handler sHandler;

    private static void post(Consumer<MediaSession.Callback> call) {
        MediaSession.Callback callback = sCallback;
        sHandler.post(() -> call.accept(callback));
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
            sHandler = handler != null ? handler : new Handler();
        }
    }

    @Implements(MediaController.class)
    public static class ShadowController extends ShadowMediaController {
        @Implementation
        protected MediaMetadata getMetadata() {
            return sMetadata;
        }
    }

    @Implements(MediaController.TransportControls.class)
    public static class ShadowControls {
        @Implementation
        protected void pause() { post(MediaSession.Callback::onPause); }

        @Implementation
        protected void stop() { post(MediaSession.Callback::onStop); }

        @Implementation
        protected void skipToNext() { post(MediaSession.Callback::onSkipToNext); }

        @Implementation
        protected void skipToPrevious() { post(MediaSession.Callback::onSkipToPrevious); }

        @Implementation
        protected void playFromMediaId(String mediaId, Bundle extras) { post(c -> c.onPlayFromMediaId(mediaId, extras)); }

        @Implementation
        protected void sendCustomAction(String action, Bundle args) { post(c -> c.onCustomAction(action, args)); }
    }
}
