/*
 * Process-wide loader for item feed pages. getItems builds the page URL, either the given
 * next-page address or the subsection's configured URL with an optional sort parameter, answers
 * straight from the in-memory cache when allowed, and otherwise fetches and parses the JSON on one
 * background thread. Results and failures are posted back to the main thread, where the cache is
 * also written. Listeners get the isNextPage flag back unchanged and use it to choose between
 * replacing and appending.
 */
package com.obvizo.v2.core.data.content;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.models.content.GBItem;
import com.obvizo.v2.data.Settings;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Loads feed pages: JSON with "items" (id, title, subtitle, media, thumbnail) and "next". */
public class DataManager implements IDataManager {

    private static DataManager sInstance;

    /**
     * Keyed by the full page URL, sort parameter included; entries stay for the life of the
     * instance.
     */
    private final Map<String, Page> mCache = new HashMap<>();
    /**
     * One thread, so fetches run one at a time in the order they were asked for.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private static class Page {
        final ArrayList<GBItem> items = new ArrayList<>();
        String next;
    }

    public static synchronized DataManager instance() {
        if (sInstance == null) sInstance = new DataManager();
        return sInstance;
    }

    @Override
    public void getItems(ItemsListener listener, String sectionId, int subsectionIndex, boolean useCache) {
        // The short form asks for a first page with the section's configured sorting, and every
        // other flag is false.
        getItems(listener, null, sectionId, subsectionIndex, Settings.getGbsettingsSectionsSorting(sectionId),
                useCache, false, false, false, false);
    }

    @Override
    public void getItems(ItemsListener listener, String nextPage, String sectionId, int subsectionIndex, String sortingName,
                         boolean useCache, boolean isNextPage, boolean appendItems, boolean isSearch, boolean isPrefetch) {
        String address = nextPage;
        // A null or blank next-page address means a first page.
        if (!Utils.isStringValid(address)) {
            address = Settings.getGbsettingsSectionsSubsectionsUrl(sectionId, subsectionIndex);
            // Example: sorting "date" turns .../list into .../list?sort=date, and any existing
            // query parameters are kept.
            if (Utils.isStringValid(sortingName))
                address = Uri.parse(address).buildUpon().appendQueryParameter("sort", sortingName).toString();
        }
        String url = address;
        // With useCache false the cache is not read, but the fresh page still replaces the cached
        // entry.
        Page cached = useCache ? mCache.get(url) : null;
        if (cached != null) {
            // A cache hit calls the listener synchronously, on the calling thread, before getItems
            // returns.
            listener.onItemsLoaded(cached.items, cached.next, isNextPage);
            return;
        }
        mExecutor.execute(() -> {
            try {
                Page page = fetch(url);
                mMainHandler.post(() -> {
                    // Written on the main thread, while the executor thread only builds the page.
                    mCache.put(url, page);
                    listener.onItemsLoaded(page.items, page.next, isNextPage);
                });
            } catch (Exception e) {
                // Any exception, whether from the network, the status check or JSON parsing,
                // reaches onItemsFailed.
                mMainHandler.post(() -> listener.onItemsFailed(e));
            }
        });
    }

    private static Page fetch(String url) throws Exception {
        JSONObject json = new JSONObject(Utils.http(url, null));
        // A missing "items" array or item id throws, while other missing item fields become empty
        // strings.
        JSONArray items = json.getJSONArray("items");
        Page page = new Page();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            page.items.add(new GBItem(item.getString("id"), item.optString("title"), item.optString("subtitle"),
                    item.optString("media"), item.optString("thumbnail")));
        }
        // A missing "next" gives null, which the list fragment reads as the last page.
        page.next = json.optString("next", null);
        return page;
    }
}
