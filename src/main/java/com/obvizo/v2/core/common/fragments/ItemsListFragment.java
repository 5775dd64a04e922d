/*
 * Shows one subsection's items as a two-line list inside a pull-to-refresh layout and starts
 * playback when a row is tapped. Once the view exists it asks DataManager for the first page,
 * cache allowed; DataManager answers on the main thread through onItemsLoaded or onItemsFailed,
 * which update the items list, the adapter, the refresh spinner and whether reaching the end of
 * the list may load more. Taps in sound or live sections hand the whole list and the tapped
 * position to MusicService.
 */
package com.obvizo.v2.core.common.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvizo.v2.core.common.music.MusicService;
import com.obvizo.v2.core.common.views.swiperefresh.SwipeRefreshLayout;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.models.content.GBItem;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.ModuleType;

import java.util.ArrayList;

public class ItemsListFragment extends SimpleNavbarListFragment {

    private static final String TAG = ItemsListFragment.class.getSimpleName();

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ArrayAdapter<GBItem> mAdapter;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        ListView list = new ListView(requireContext());
        // With simple_list_item_2 and text1 as the target, the base adapter fills the first line
        // with the item's toString; getView adds the subtitle to the second line.
        mAdapter = new ArrayAdapter<GBItem>(requireContext(), android.R.layout.simple_list_item_2, android.R.id.text1, getItemsList()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(android.R.id.text2)).setText(getItem(position).subtitle);
                return row;
            }
        };
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, view, position, id) -> play(position));
        mSwipeRefreshLayout = new SwipeRefreshLayout(requireContext());
        mSwipeRefreshLayout.addView(list);
        // The fragment itself receives the refresh and load-more callbacks, and the list's
        // scrolling decides when load-more fires.
        mSwipeRefreshLayout.setCallbacks(this, list);
        return mSwipeRefreshLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The spinner stays until one of the two result callbacks clears it.
        mSwipeRefreshLayout.setRefreshing(true);
        DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);
    }

    @Override
    public void onItemsLoaded(ArrayList<GBItem> items, String nextPage, boolean isNextPage) {
        // A first page replaces the list and a next page appends to it; a null nextPage means the
        // feed has no more pages, which turns load-more off.
        if (!isNextPage) getItemsList().clear();
        getItemsList().addAll(items);
        this.nextPage = nextPage;
        mAdapter.notifyDataSetChanged();
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setCanLoadMore(nextPage != null);
    }

    @Override
    public void onItemsFailed(Exception error) {
        Log.w(TAG, "Items of " + mSectionId + " not loaded", error);
        mSwipeRefreshLayout.setRefreshing(false);
        // Re-enables load-more from the last known nextPage, so a failed next page is asked for
        // again when the user scrolls to the end.
        mSwipeRefreshLayout.setCanLoadMore(nextPage != null);
    }

    private void play(int position) {
        ModuleType type = Settings.getGbsettingsSectionsType(mSectionId);
        // Rows of other section types do nothing when tapped.
        if (type != ModuleType.SOUND && type != ModuleType.LIVE) return;
        // The playlist id joins section and subsection, e.g. "news/2", so lists of different
        // subsections are told apart.
        requireContext().startService(new Intent(requireContext(), MusicService.class)
                .putExtra(MusicService.EXTRA_ITEMS, getItemsList())
                .putExtra(MusicService.EXTRA_POSITION, position)
                .putExtra(MusicService.EXTRA_SECTION_ID, mSectionId)
                .putExtra(MusicService.EXTRA_PLAYLIST_ID, mSectionId + "/" + mSubsectionIndex));
    }
}
