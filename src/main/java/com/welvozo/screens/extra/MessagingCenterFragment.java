/*
 * Hub screen that shows unread counts for feedback and notifications and opens the message viewer
 * or the feedback form. Each count runs its own sync after showing loading. It rewrites its
 * counter from stored data and calls showRetry in its callbacks. Before opening the viewer, the
 * matching click sets MessageViewerFragment's static source, which that screen reads when it
 * builds its view.
 */
package com.welvozo.screens.extra;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvozo.core.navigation.Screen;
import com.welvozo.core.sync.SyncCallback;
import com.welvozo.core.sync.impl.FeedbackSync;
import com.welvozo.core.sync.impl.NotificationSync;
import com.welvozo.screens.BaseScreenFragment;
import com.app.resources.AppResources;

public class MessagingCenterFragment extends BaseScreenFragment {

    public static MessagingCenterFragment newInstance() {

        return new MessagingCenterFragment();
    }

    TextView notificationTotal;
    TextView feedbackTotal;

    public MessagingCenterFragment() {

    }

    private void loadFeedbackCount() {
        // Both count loaders call showLoading, and each of their sync callbacks calls showRetry.
        coordinator.showLoading();
        final FeedbackSync feedbackSync = new FeedbackSync();

        feedbackSync.syncAll( new SyncCallback() {
            @Override
            public void onStart() {
                // The stored unread count is shown as soon as the sync starts, then rewritten
                // after success and again on completion.
                feedbackTotal.setText( new FeedbackSync().getUnreadFeedback().size() + "" );
                coordinator.showRetry();
            }

            @Override
            public void onSuccess( int entityCode ) {

                feedbackTotal.setText( new FeedbackSync().getUnreadFeedback().size() + "" );
                coordinator.showRetry();

            }

            @Override
            public void onError( int entityCode, String message ) {
                // On error the counter keeps its last value.
                coordinator.showRetry();
            }

            @Override
            public void onComplete( int entityCode ) {
                feedbackTotal.setText( new FeedbackSync().getUnreadFeedback().size() + "" );
                coordinator.showRetry();
            }
        } );
    }

    private void loadNotificationCount() {
        coordinator.showLoading();
        final NotificationSync notificationSync = new NotificationSync();

        // The notification count is written from stored data at once, and again when the sync
        // has stored new notifications or ended.
        notificationTotal.setText( new NotificationSync().getUnreadNotifications().size() + "" );
        notificationSync.syncAll( new SyncCallback() {
            @Override
            public void onStart() {
                coordinator.showRetry();
            }

            @Override
            public void onSuccess( int entityCode ) {
                notificationTotal.setText( new NotificationSync().getUnreadNotifications().size() + "" );
                coordinator.showRetry();
            }

            @Override
            public void onError( int entityCode, String message ) {
                coordinator.showRetry();
            }

            @Override
            public void onComplete( int entityCode ) {
                notificationTotal.setText( new NotificationSync().getUnreadNotifications().size() + "" );
                coordinator.showRetry();

            }
        } );

    }

    @Override
    public Screen getScreen() {
        return Screen.MessagingCenter;
    }

    @Override
    public boolean isBackHandled() {
        // Returns false, so this screen does not consume the back press.
        return false;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        final View view = inflater.inflate( AppResources.Layouts.fragment_messaging_center, container, false );

        final View feedsLay = view.findViewById( AppResources.Ids.feeds_lay );
        final View notifiesLay = view.findViewById( AppResources.Ids.welvozo_messages_lay );
        notificationTotal = view.findViewById( AppResources.Ids.welvozo_notifications_total );
        feedbackTotal = view.findViewById( AppResources.Ids.feedback_total );
        final ImageButton sendFeed = view.findViewById( AppResources.Ids.sendFeedback );

        // The counters are looked up before these calls because both loaders write to them, and
        // the notification loader writes at once.
        loadFeedbackCount();

        loadNotificationCount();

        notifiesLay.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {

                // The source must be set before opening, since the viewer reads it when its view
                // is created.
                MessageViewerFragment.setSource( MessageViewerFragment.MessageSource.notification );
                coordinator.openScreen( Screen.MessageViewer );
            }
        } );

        feedsLay.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {

                MessageViewerFragment.setSource( MessageViewerFragment.MessageSource.feedback );
                coordinator.openScreen( Screen.MessageViewer );
            }
        } );

        sendFeed.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                coordinator.openScreen( Screen.SendFeedback );
            }
        } );

        return view;
    }
}
