/*
 * Extends the AndroidX pull-to-refresh layout with a load-more trigger. setCallbacks wires
 * pull-to-refresh and a scroll listener on the list, and that listener fires onLoadMore once when
 * the last item comes into view while loading more is allowed.
 */
package com.obvizo.v2.core.common.views.swiperefresh;

import android.content.Context;
import android.widget.AbsListView;

/** Pull to refresh that also loads more when its list shows its last item. */
public class SwipeRefreshLayout extends androidx.swiperefreshlayout.widget.SwipeRefreshLayout {

    public interface Callbacks extends OnRefreshListener {
        void onLoadMore();
    }

    /**
     * Starts false; setCanLoadMore turns it on once a next page exists.
     */
    private boolean mCanLoadMore;

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public void setCallbacks(Callbacks callbacks, AbsListView list) {
        setOnRefreshListener(callbacks);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: first visible 15, 5 visible, 20 in total gives 15+5 >= 20, so it fires;
                // an empty list never fires.
                if (mCanLoadMore && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    // Cleared before the callback, so further scroll events do not ask again until
                    // setCanLoadMore re-enables it.
                    mCanLoadMore = false;
                    callbacks.onLoadMore();
                }
            }
        });
    }

    public void setCanLoadMore(boolean canLoadMore) {
        mCanLoadMore = canLoadMore;
    }
}
