/*
 * Binds each IRoute's title into the text_view of the given row layout; rows need no holder fields
 * because the view is looked up on every bind.
 */
package com.welvozo.screens.extra;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvozo.R;
import com.welvozo.api.map.interfaces.IRoute;

import java.util.List;

/**
 * The saved routes, one title per row.
 */
public class RoutesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<IRoute> items;
    private int layoutRes;

    public RoutesAdapter(List<IRoute> items, int layoutRes) {
        this.items = items;
        this.layoutRes = layoutRes;
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView.findViewById(R.id.text_view)).setText(items.get(position).getTitle());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the inflated
        // row.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false)) {
        };
    }
}
