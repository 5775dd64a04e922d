/*
 * Contract for loading content items asynchronously: the caller passes an ItemsListener, and the
 * implementation reports either a list of GBItem entries with the next page's token, or an error.
 */
package com.obvizo.v2.core.data.content;

import com.obvizo.v2.core.data.models.content.GBItem;

import java.util.ArrayList;

public interface IDataManager {

    interface ItemsListener {
        void onItemsLoaded(ArrayList<GBItem> items, String nextPage, boolean isNextPage);

        void onItemsFailed(Exception error);
    }

    void getItems(ItemsListener listener, String sectionId, int subsectionIndex, boolean useCache);

    void getItems(ItemsListener listener, String nextPage, String sectionId, int subsectionIndex, String sortingName,
                  boolean useCache, boolean isNextPage, boolean appendItems, boolean isSearch, boolean isPrefetch);
}
