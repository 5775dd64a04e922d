/*
 * Process-wide cache of album-art bitmaps keyed by URL. A miss starts a background download and
 * returns null at once; a later call with the same URL finds the bitmap once the download has
 * stored it. A failed download or undecodable data stores nothing, so the next call tries again.
 */
package com.obvizo.v2.core.common.music.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AlbumArtCache {

    private static final AlbumArtCache INSTANCE = new AlbumArtCache();

    /**
     * A concurrent map, because download threads write while callers read.
     */
    private final Map<String, Bitmap> mImages = new ConcurrentHashMap<>();

    public static AlbumArtCache getInstance() {
        return INSTANCE;
    }

    /** The cached bitmap, or null while it is loaded into the cache in the background. */
    public Bitmap getBigImage(String url) {
        Bitmap image = mImages.get(url);
        if (image == null) {
            new Thread(() -> {
                try (InputStream in = new URL(url).openStream()) {
                    Bitmap loaded = BitmapFactory.decodeStream(in);
                    if (loaded != null) mImages.put(url, loaded);
                } catch (IOException ignored) {
                }
            }).start();
        }
        return image;
    }
}
