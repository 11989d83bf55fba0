/*
 * Shows a chat-like list of messages built from either stored notifications or stored feedback,
 * chosen by a static source that is set before the screen opens. Each message becomes an inflated
 * bubble added to a vertical layout. Sent text is indented from the end; received text is indented
 * from the start and gets a green background. Every shown item is marked read while the screen is
 * built, and the back press always returns to the messaging center.
 */
package com.welvozo.screens.extra;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvozo.api.cloud.contracts.data.FeedbackHistory;
import com.welvozo.core.navigation.Screen;
import com.welvozo.core.sync.impl.FeedbackSync;
import com.welvozo.core.sync.impl.NotificationSync;
import com.welvozo.data.poco.Notification;
import com.welvozo.data.poco.ProCon;
import com.welvozo.screens.BaseScreenFragment;
import com.app.resources.AppResources;

import java.util.List;

public class MessageViewerFragment extends BaseScreenFragment {

    public enum MessageSource {feedback, notification}

    /**
     * Static, so it must be set through setSource before the screen is created; onCreateView reads
     * it once.
     */
    public static MessageSource source;

    int defaultMargin  = 0x0000001e;
    int defaultSpacing = 0x0000001e;

    public static MessageViewerFragment newInstance() {

        return new MessageViewerFragment();
    }

    LinearLayout messageLayout;

    public MessageViewerFragment() {

    }

    private void addMessageBubble( LayoutInflater inflater, boolean isSent, String text ) {
        // Inflated without a parent, so the layout params are set below.
        final View view = inflater.inflate( AppResources.Layouts.message_item, null );
        TextView textView = view.findViewById( AppResources.Ids.message_tv );

        textView.setText( text );

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );

        if ( isSent ) {
            // LayoutParams margins are in pixels; 85 moves sent bubbles away from the end edge.
            lp.setMarginEnd( 85 );
        }
        else {
            // Received bubbles get the green background and the margin on the opposite side.
            textView.setBackgroundResource( AppResources.Drawables.a_rounded_background_lightgreen );
            lp.setMarginStart( 85 );
        }
        view.setLayoutParams( lp );
        messageLayout.addView( view );
    }

    public static void setSource( MessageSource messageSource ) {

        source = messageSource;
    }

    @Override
    public Screen getScreen() {
        return Screen.MessageViewer;
    }

    @Override
    public boolean isBackHandled() {
        // The back press is always consumed and leads to the messaging center.
        coordinator.openScreen( Screen.MessagingCenter );
        return true;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        final View view = inflater.inflate( AppResources.Layouts.fragment_message_viewer, container, false );

        messageLayout = view.findViewById( AppResources.Ids.top_message_viewer_lay );

        // Any other value, including null, shows feedback instead.
        if ( source == MessageSource.notification ) {

            List notifications = new NotificationSync().getNotifications();
            for ( int i = 0; i < notifications.size(); i++ ) {
                Notification notification = ( Notification ) notifications.get( i );
                // Each notification is marked read as its bubble is added.
                new NotificationSync().markRead( notification );
                addMessageBubble( inflater, false, notification.getBody() );
            }
        }
        else {
            // getFeedback is called again for each loop check and for each item, so stored
            // feedback is read afresh every time.
            for ( int i = 0; i < new FeedbackSync().getFeedback().size(); i++ ) {
                ProCon feedback = new FeedbackSync().getFeedback().get( i );

                // The user's trimmed comment becomes a sent bubble. A non-null response follows it
                // as a received bubble.
                addMessageBubble( inflater, true, FeedbackHistory.getTrimmedComment( feedback.getComment() ) );
                new FeedbackSync().markRead( feedback );

                String answer = feedback.getResponse();
                if ( answer != null )
                    addMessageBubble( inflater, false, answer );
            }
        }

        return view;
    }
}
