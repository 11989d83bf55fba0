/*
 * Configures a RecyclerView found inside a root view through chained calls, then applies the
 * collected settings together with the adapter in into. findRecyclerView must run before into,
 * because into uses the view it found. The setters only store values until into is called.
 */
package com.utility.ui;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class RecyclerViewBuilder<T> {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.ItemAnimator itemAnimator;
    private View rootView;
    /**
     * Used only when no layout manager has been set.
     */
    private int spanCount = 3;

    public RecyclerViewBuilder(View rootView) {
        this.rootView = rootView;
    }

    public static RecyclerViewBuilder of(View rootView) {
        return new RecyclerViewBuilder(rootView);
    }

    public RecyclerViewBuilder findRecyclerView(int id) {

        recyclerView = (RecyclerView)rootView.findViewById(id);

        return this;
    }

    public RecyclerViewBuilder setItemAnimator(RecyclerView.ItemAnimator itemAnimator) {
        this.itemAnimator = itemAnimator;
        return this;
    }

    public RecyclerViewBuilder setLayoutManager(RecyclerView.LayoutManager layoutManager) {

        this.layoutManager = layoutManager;

        return this;
    }

    /**
     * Has no effect once setLayoutManager has been given a manager.
     */
    public RecyclerViewBuilder setSpanCount(int spanCount) {
        this.spanCount = spanCount;
        return this;
    }

    public void into(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {

        // Without a layout manager it defaults to a staggered grid of vertical columns, three
        // unless setSpanCount says otherwise.
        if(layoutManager!=null)
            recyclerView.setLayoutManager(layoutManager);
        else
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL));

        // Without one, the RecyclerView keeps the animator it already has.
        if(itemAnimator!=null) {
            recyclerView.setItemAnimator(itemAnimator);
        }

        // The adapter is set last, after the layout manager and the item animator.
        recyclerView.setAdapter(adapter);
    }
}
