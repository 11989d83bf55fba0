/*
 * Registers itself with the given SwipeRefreshLayout in the constructor. items and app are
 * inherited from LocationListAdapter, and both sync paths change items only inside
 * FavoriteLocationSync callbacks.
 */
package com.welvozo.screens.extra;

import android.support.v4.widget.SwipeRefreshLayout;

import com.welvozo.api.cloud.ApiAction;
import com.welvozo.core.sync.SyncCallback;
import com.welvozo.core.sync.impl.FavoriteLocationSync;
import com.welvozo.data.LocalLocationsManager;
import com.welvozo.data.poco.Location;

import java.util.List;

/**
 * The favourites page: rows as in LocationListAdapter; pulling the list syncs the favourites with
 * the server, and a delete goes to the server before the row leaves the list.
 */
public class FavoriteListAdapter<T> extends LocationListAdapter<T> implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;

    public FavoriteListAdapter(List<T> items, int layoutRes, SwipeRefreshLayout refreshLayout) {
        super(items, layoutRes);
        this.refreshLayout = refreshLayout;
        // The layout keeps one refresh listener, so this replaces any listener set on it before.
        this.refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        new FavoriteLocationSync().syncAll(new SyncCallback() {
            @Override
            public void onSuccess(int count) {
                // onSuccess reloads without stopping the spinner; onComplete reloads again and
                // stops it.
                reloadFavorites();
            }

            @Override
            public void onError(int code, String message) {
                refreshLayout.setRefreshing(false);
                app.showToast(message);
            }

            @Override
            public void onComplete(int count) {
                reloadFavorites();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void reloadFavorites() {
        // Replaces the inherited items reference with a fresh list from local storage instead of
        // editing the old one. The unchecked cast means T is expected to be Location, as
        // deleteItem also casts rows to Location.
        items = (List<T>) LocalLocationsManager.getFavoriteLocations();
        notifyDataSetChanged();
    }

    @Override
    public void deleteItem(final int position) {
        new FavoriteLocationSync().deleteLocation((Location) items.get(position), new ApiAction() {
            @Override
            public void success() {
                items.remove(position);
                notifyDataSetChanged();
            }

            @Override
            public void fail(int errorCode, String errorMessage) {
                // On failure the row stays in the list and the server's error message is toasted.
                app.showToast(errorMessage);
            }
        });
    }
}
