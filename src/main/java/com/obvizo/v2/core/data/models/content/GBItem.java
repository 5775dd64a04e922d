package com.obvizo.v2.core.data.models.content;

import java.io.Serializable;

/**
 * One item of a section's feed: a list row, or a track that MusicService plays.
 */
public class GBItem implements Serializable {

    private final String mId;
    private final String mTitle;
    private final String mSubtitle;
    private final String mMediaUrl;
    private final String mThumbnailUrl;

    public GBItem(String id, String title, String subtitle, String mediaUrl, String thumbnailUrl) {
        mId = id;
        mTitle = title;
        mSubtitle = subtitle;
        mMediaUrl = mediaUrl;
        mThumbnailUrl = thumbnailUrl;
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public String getMediaUrl() {
        return mMediaUrl;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    @Override
    public String toString() {
        return mTitle;
    }
}
