/*
 * Collects a feedback category, subject and message, checks that subject and message are not
 * blank, and sends the message with a category number through AccountService. The send button is
 * disabled on click and enabled again by either API callback, so further taps do nothing until a
 * reply arrives. A fixed number-to-label map fills the spinner and also turns the chosen label
 * back into a number. After a successful send, a feedback sync starts with callbacks that ignore
 * its events, and the form is cleared.
 */
package com.welvozo.screens.extra;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvozo.api.cloud.ApiCallback;
import com.welvozo.api.cloud.contracts.data.Feedback;
import com.welvozo.api.cloud.contracts.data.SendFeedbackResult;
import com.welvozo.core.WelvozoApplication;
import com.welvozo.core.navigation.Screen;
import com.welvozo.core.sync.SyncCallback;
import com.welvozo.core.service.AccountService;
import com.welvozo.core.sync.impl.FeedbackSync;
import com.welvozo.screens.BaseScreenFragment;
import com.app.resources.AppResources;
import com.utility.DeviceIdProvider;
import com.utility.ui.ButtonWithFont;
import com.utility.ui.EditTextWithFont;

import java.util.HashMap;
import java.util.Map;

public class FeedbackFormFragment extends BaseScreenFragment {

    private Spinner categorySpinner;
    private EditTextWithFont subjectInput, messageInput;
    private ButtonWithFont sendButton;
    /**
     * Last feedback built by sendFeedback; it is replaced on every send.
     */
    private Feedback feedback;

    public static FeedbackFormFragment newInstance() {

        return new FeedbackFormFragment();
    }

    public FeedbackFormFragment() {

    }

    private void sendFeedback( String message ) {
        // Three blank lines separate the user's text from the coordinator's serialization of the
        // device ids, so every sent message carries that block. Only the message text reaches the
        // Feedback; the subject is used only in validation.
        message = message + "\n\n\n" + coordinator.serializeDirect( new DeviceIdProvider( WelvozoApplication.getInstance() ) );
        // The selected spinner label is turned back into its number through categoryIdFor.
        feedback = new Feedback( message, categoryIdFor( ( String ) categorySpinner.getSelectedItem() ) );
        coordinator.showLoading();
        //region Send Feedback Session
        AccountService.sendFeedback( feedback, new ApiCallback() {
            @Override
            public void success( Object result ) {
                onFeedbackSent( ( SendFeedbackResult ) result );
            }

            @Override
            public void fail( int errorCode, String errorMessage ) {
                // On failure the server's message is shown and the button is enabled again, so the
                // user can resend the unchanged form.
                coordinator.showRetry();
                coordinator.showToast( errorMessage.toString() );
                sendButton.setEnabled( true );
            }

            public void onFeedbackSent( SendFeedbackResult result ) {
                coordinator.showRetry();
                coordinator.showToast( coordinator.getString( AppResources.StringIds.response_feedback ) );
                // Starts a sync of stored feedback whose events are ignored here; the form is
                // cleared without waiting for the sync.
                new FeedbackSync().syncAll( new SyncCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess( int entityCode ) {

                    }

                    @Override
                    public void onError( int entityCode, String message ) {

                    }

                    @Override
                    public void onComplete( int entityCode ) {

                    }
                } );
                clearForm();
                sendButton.setEnabled( true );
            }
        } );
        //endregion
    }

    /**
     * Scans the map and returns the key whose label matches the selection. String.matches treats
     * the selected text as a regular expression and needs a full match. If nothing matches, 4 is
     * returned, which is the key of the third entry.
     */
    private int categoryIdFor( String category ) {
        for ( Map.Entry<Integer, String> next : categories().entrySet() ) {
            if ( next.getValue().matches( category ) )
                return next.getKey();
        }
        return 4;
    }

    private void clearForm() {

        messageInput.setText( "" );
        subjectInput.setText( "" );
        // Index 0 is the first label in HashMap iteration order, which is not necessarily the
        // first one put.
        categorySpinner.setSelection( 0 );
    }

    @Override
    public Screen getScreen() {
        return Screen.SendFeedback;
    }

    /**
     * A new map is built on each call, so the spinner and categoryIdFor always see the same three
     * entries.
     */
    private HashMap<Integer, String> categories() {
        HashMap<Integer, String> categories = new HashMap<>();
        categories.put( 0x00000001, "پیشنهادات و انتقادات" );
        categories.put( 0x00000003, "پشتیبانی فنی" );
        categories.put( 0x00000004, "سایر" );
        return categories;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        final View view = inflater.inflate( AppResources.Layouts.fragment_send_feedback, container, false );

        categorySpinner = view.findViewById( AppResources.Ids.spnCategory );
        subjectInput = view.findViewById( AppResources.Ids.txtFeedbackSubject );
        messageInput = view.findViewById( AppResources.Ids.txtFeedbackMessage );
        sendButton = view.findViewById( AppResources.Ids.btnSendFeedback );

        // Labels are listed in HashMap iteration order, so spinner positions follow that order.
        // The item layout must be a TextView, because both overrides below cast to it.
        ArrayAdapter adapter = new ArrayAdapter( WelvozoApplication.getInstance(), AppResources.Layouts.bank_item, categories().values().toArray() ) {
            @Override
            public View getDropDownView( int position, View convertView, ViewGroup parent ) {
                View v = super.getDropDownView( position, convertView, parent );

                TextView tv = ( TextView ) v;
                // The font is set every time a row is made or recycled, so every shown label uses
                // the coordinator's typeface.
                Typeface externalFont = coordinator.getTypefaceSource().getTypeface();
                tv.setTypeface( externalFont );

                return v;
            }

            @Override
            public View getView( int position, View convertView, ViewGroup parent ) {
                View v = super.getView( position, convertView, parent );

                TextView tv = ( TextView ) v;
                Typeface externalFont = coordinator.getTypefaceSource().getTypeface();
                tv.setTypeface( externalFont );

                return v;
            }
        };
        categorySpinner.setAdapter( adapter );

        sendButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                // The button is disabled before sending and enabled only by the API callbacks, so
                // repeated taps cannot send the form twice.
                if ( isFormValid() ) {
                    sendButton.setEnabled( false );
                    sendFeedback( messageInput.getText().toString().trim() );
                }
                else {
                    coordinator.showToast( getResources().getString( AppResources.StringIds.feedback_validate ) );
                }
            }
        } );

        return view;
    }

    private boolean isFormValid() {
        // True only when both subject and message still have text after trimming; input made only
        // of whitespace fails.
        return ( ! ( subjectInput.getText().toString().trim().length() == 0 ) &&
          ! ( messageInput.getText().toString().trim().length() == 0 ) );
    }
}
