/*
 * Shows stored feedback entries in a RecyclerView and refreshes them by running a feedback sync on
 * each pull of the SwipeRefreshLayout and once at construction. When the sync reports success or
 * completion, the list is reloaded from the ProCon table, newest first, and every row is rebound.
 * Each row's text can be tapped to pass its item to a details screen through preferences. Although
 * the adapter is generic, it loads ProCon lists and its holder casts items to ProCon.
 */
package com.welvozo.screens.extra;

import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvozo.core.WelvozoApplication;
import com.welvozo.core.navigation.Screen;
import com.welvozo.core.interfaces.AppController;
import com.welvozo.core.sync.SyncCallback;
import com.welvozo.core.sync.impl.FeedbackSync;
import com.welvozo.data.ProConDao;
import com.welvozo.data.poco.ProCon;
import com.app.resources.AppResources;

import java.util.List;

public class FeedbackListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SwipeRefreshLayout.OnRefreshListener {

    private int layoutRes;
    private List<T> items;
    /**
     * Application object used for the database, preferences, toasts and screen changes.
     */
    private AppController app = WelvozoApplication.getInstance();
    private SwipeRefreshLayout refreshLayout;

    public FeedbackListAdapter( List<T> items, int layoutRes, SwipeRefreshLayout refreshLayout ) {
        this.items = items;
        this.layoutRes = layoutRes;

        this.refreshLayout = refreshLayout;
        // Registering the listener first lets pull-to-refresh and the first load share onRefresh.
        this.refreshLayout.setOnRefreshListener( this );

        // A sync starts as soon as the adapter is built, so the list passed in is replaced once
        // the sync succeeds or completes.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        final FeedbackSync feedbackSync = new FeedbackSync();
        feedbackSync.syncAll( new SyncCallback() {

            @Override
            public void onStart() {
                // The refresh indicator is cleared as soon as the sync starts; the later callbacks
                // clear it again.
                refreshLayout.setRefreshing( false );
            }

            @Override
            public void onSuccess( final int entityCode ) {
                // Replaces the list with all ProCon rows ordered by Created, newest first. The
                // unchecked cast means T must be ProCon for bind to work.
                items = (List<T>) app.getDatabase().getProConDao().queryBuilder().orderDesc(ProConDao.Properties.Created).list();
                notifyDataSetChanged();
                refreshLayout.setRefreshing( false );
            }

            @Override
            public void onError( int entityCode, String message ) {
                refreshLayout.setRefreshing( false );
                // The list is left as it was, and the sync's message is shown as a toast.
                app.showToast( message );
            }

            @Override
            public void onComplete( final int entityCode ) {
                // Reloads in the same way as onSuccess, so the list is current even when only
                // completion is reported.
                items = (List<T>) app.getDatabase().getProConDao().queryBuilder().orderDesc(ProConDao.Properties.Created).list();
                notifyDataSetChanged();
                refreshLayout.setRefreshing( false );
            }

        } );

    }

    public void openDetails( int position ) {
        // position is the value captured at bind time; the rebind after each reload keeps it in
        // step with items.
        T selectedFeedback = items.get( position );

        // The selected item reaches the details screen through preferences under "feedback_details".
        // It is stored and committed before that screen is opened.
        app.getPreferences().putObject( "feedback_details", selectedFeedback );
        app.getPreferences().commit();

        app.openScreen( Screen.FeedbackDetails );
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position ) {
        ( ( FeedbackViewHolder ) holder ).bind( position, items.get( position ) );
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
        View view = LayoutInflater.from( parent.getContext() ).inflate( layoutRes, parent, false );
        return FeedbackViewHolder.create( view, this );
    }

    /**
     * Holds a row's comment view and a reference back to the adapter, which it uses to open
     * details.
     */
    public static class FeedbackViewHolder<T> extends RecyclerView.ViewHolder {

        private T feedback;
        private final View itemView;
        private final TextView commentText;
        private final FeedbackListAdapter adapter;

        public FeedbackViewHolder( FeedbackListAdapter adapter, View itemView, TextView commentText ) {

            super( itemView );

            this.adapter = adapter;
            this.itemView = itemView;
            this.commentText = commentText;
        }

        public static FeedbackViewHolder create( View view, FeedbackListAdapter adapter ) {

            // The comment is shown in the view with id date_text_view.
            TextView commentText = view.findViewById( AppResources.Ids.date_text_view );

            return new FeedbackViewHolder( adapter, view, commentText );
        }

        public void bind( final int position, T feedback ) {

            this.feedback = feedback;

            ProCon proCon = ( ProCon ) this.feedback;

            commentText.setText( proCon.getComment() );
            // feedback still waiting for a response is highlighted
            if (proCon.getResponse() != null && !proCon.getResponse().matches(""))
                commentText.setBackgroundColor(Color.TRANSPARENT);
            else
                commentText.setBackgroundColor(Color.RED);
            // Only the comment text is clickable, not the whole row. The captured position stays
            // fixed until the next bind.
            commentText.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view ) {

                    adapter.openDetails( position );
                }
            } );
        }

    }
}
