/*
 * Shows the rides kept in OrderedHistories, with three text fields per row. The constructor starts
 * a sync straight away, and each sync success or completion replaces items with a fresh read from
 * OrderedHistories and redraws. A tap stores the tapped ride under "order_details" before opening
 * MoreDetails.
 */
package com.welvozo.screens.extra;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvozo.R;
import com.welvozo.api.map.interfaces.IOrderedHistory;
import com.welvozo.core.WelvozoApplication;
import com.welvozo.core.navigation.Screen;
import com.welvozo.core.sync.SyncCallback;
import com.welvozo.core.sync.impl.OrderedHistorySync;
import com.welvozo.data.OrderedHistories;
import com.utility.DateUtil;

import java.util.List;

/**
 * The ride history: one row per ride; a tap opens its details. The history is synced with the
 * server when the list is built and when it is pulled.
 */
public class TravelHistoryAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SwipeRefreshLayout.OnRefreshListener {

    private List<T> items;
    private int layoutRes;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Taken once when the adapter is built and used for toasts, preferences and screen changes.
     */
    private WelvozoApplication app = WelvozoApplication.getInstance();

    public TravelHistoryAdapter(List<T> items, int layoutRes, SwipeRefreshLayout refreshLayout) {
        this.items = items;
        this.layoutRes = layoutRes;
        this.refreshLayout = refreshLayout;
        this.refreshLayout.setOnRefreshListener(this);
        // Syncs right away without turning the spinner on; onComplete or onError still turns it
        // off.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        new OrderedHistorySync().syncAll(new SyncCallback() {
            @Override
            public void onSuccess(int count) {
                // Success redraws without stopping the spinner; onComplete redraws again and stops
                // it.
                reloadHistory();
            }

            @Override
            public void onError(int code, String message) {
                refreshLayout.setRefreshing(false);
                app.showToast(message);
            }

            @Override
            public void onComplete(int count) {
                reloadHistory();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void reloadHistory() {
        // The unchecked cast lets T be anything at compile time, but onBindViewHolder casts each
        // row to IOrderedHistory, so the list must hold those.
        items = (List<T>) OrderedHistories.getAll();
        notifyDataSetChanged();
    }

    public void openDetails(int position) {
        // The ride travels to MoreDetails through the "order_details" preference object rather
        // than through arguments, so it is written before the screen is opened.
        app.getPreferences().putObject("order_details", items.get(position));
        app.openScreen(Screen.MoreDetails);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        IOrderedHistory history = (IOrderedHistory) items.get(position);
        View view = holder.itemView;
        ((TextView) view.findViewById(R.id.source_address_text_view)).setText(history.getSourceAddress());
        ((TextView) view.findViewById(R.id.destination_address_text_view)).setText(history.getDestinationAddress());
        ((TextView) view.findViewById(R.id.created_text_view)).setText(DateUtil.format(DateUtil.toDate(history.getCreated())));
        // A new listener replaces the old one each time a recycled row is bound again.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetails(position);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false)) {
        };
    }
}
