/*
 * Inflates the details layout, reads the selected ProCon from the "feedback_details" preference
 * object, fills the comment and response views and tells FeedbackSync to mark it read. Back goes
 * to the Details screen instead of the default step.
 */
package com.welvozo.screens.extra;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvozo.R;
import com.welvozo.api.cloud.contracts.data.FeedbackHistory;
import com.welvozo.core.navigation.Screen;
import com.welvozo.core.sync.impl.FeedbackSync;
import com.welvozo.data.poco.ProCon;
import com.welvozo.screens.BaseScreenFragment;

/**
 * One feedback of the user, taken from the "feedback_details" preference object, with its answer;
 * showing it marks the answer read.
 */
public class FeedbackDetailsScreen extends BaseScreenFragment {

    public static FeedbackDetailsScreen newInstance() {
        return new FeedbackDetailsScreen();
    }

    @Override
    public Screen getScreen() {
        return Screen.FeedbackDetails;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback_details, container, false);
        // Whoever opens this screen must have stored the ProCon under this key first; with nothing
        // stored, the layout shows empty and nothing is marked read.
        ProCon feedback = coordinator.getPreferences().getValue("feedback_details");
        if (feedback != null) {
            ((TextView) findView(view, R.id.comment_text_view)).setText(FeedbackHistory.getTrimmedComment(feedback.getComment()));
            ((TextView) findView(view, R.id.response_text_view)).setText(feedback.getResponse());
            // Runs each time the view is built, so it repeats whenever the view is recreated.
            new FeedbackSync().markRead(feedback);
        }
        return view;
    }

    @Override
    public boolean isBackHandled() {
        // The feedback list is a page of the Details screen.
        navigateTo(Screen.Details);
        return true;
    }
}
