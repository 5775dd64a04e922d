package com.obvizo.v2.core.data.content;

import com.obvizo.v2.core.data.models.content.GBItem;

import java.util.ArrayList;

public interface IDataManager {

    interface ItemsListener {
        void onItemsLoaded(ArrayList<GBItem> items, String nextPage, boolean isNextPage);

        void onItemsFailed(Exception error);
    }

    void getItems(ItemsListener listener, String sectionId, int subsectionIndex, boolean useCache);

    /**
     * The page at nextPage when given, else the first page of the subsection. appendItems, isSearch
     * and isPrefetch describe the call and change nothing here.
     */
    void getItems(ItemsListener listener, String nextPage, String sectionId, int subsectionIndex, String sortingName,
                  boolean useCache, boolean isNextPage, boolean appendItems, boolean isSearch, boolean isPrefetch);
}
