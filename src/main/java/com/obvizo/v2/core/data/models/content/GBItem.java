/*
 * Serializable content item holding an id, display texts, and media and thumbnail addresses, each
 * set once in the constructor.
 */
package com.obvizo.v2.core.data.models.content;

import java.io.Serializable;

public class GBItem implements Serializable {

    public final String id;
    public final String title;
    public final String subtitle;
    public final String mediaUrl;
    public final String thumbnailUrl;

    public GBItem(String id, String title, String subtitle, String mediaUrl, String thumbnailUrl) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.mediaUrl = mediaUrl;
        this.thumbnailUrl = thumbnailUrl;
    }

    @Override
    public String toString() {
        // Lists of items print as their titles, e.g. "[Alien, Carrie]", because ArrayList.toString
        // uses each element's toString.
        return title;
    }
}
