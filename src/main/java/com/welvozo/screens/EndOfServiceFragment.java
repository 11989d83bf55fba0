/*
 * End-of-ride screen: shows the price, distance and duration from the stored service summary and
 * lets the passenger send a star rating and comment for that request. Sending locks the inputs
 * until the review call returns. Success returns to the map with a thank-you toast, and failure
 * shows the error and keeps the form.
 */
package com.welvozo.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welvozo.api.cloud.ApiCallback;
import com.welvozo.api.cloud.contracts.data.ReviewResult;
import com.welvozo.api.cloud.contracts.data.ServiceSummary;
import com.welvozo.core.AppState;
import com.welvozo.core.navigation.Screen;
import com.welvozo.core.service.AccountService;
import com.welvozo.R;

public class EndOfServiceFragment extends BaseScreenFragment {

    public static EndOfServiceFragment newInstance() {
        return new EndOfServiceFragment();
    }

    @Override
    public Screen getScreen() {
        return Screen.EndOfService;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Clears the current request id as soon as the view is built, before the summary is even
        // checked, so it is reset even when no view is shown.
        AppState.setRequestId(0);

        Object stateObject = coordinator.getPreferences().getValue("state_service_summary");

        ServiceSummary serviceSummary = null;
        if (stateObject != null && stateObject instanceof ServiceSummary)
            serviceSummary = (ServiceSummary) stateObject;

        // No stored summary means no view, and the fragment then has no UI.
        if (serviceSummary == null) return null;

        View v = inflater.inflate(R.layout.fragment_end_of_service, container, false);

        final RatingBar ratingBar = findView(v, R.id.rating_bar);
        final EditText editText = findView(v, R.id.edit_text);
        Button button = findView(v, R.id.button);
        TextView priceTextView = findView(v, R.id.text_view_price);
        TextView infoTextView = findView(v, R.id.text_view_distance);
        final View[] views = new View[]{ratingBar, editText, button};

        // The price is divided by ten before it is labelled in toman and is formatted with %s, so
        // 125000 shows as 12500.0. Distance is taken in metres and duration in seconds, so 5300
        // and 720 show as 5.30 km and 12.00 minutes.
        priceTextView.setText(String.format("%s تومان", serviceSummary.getTotalPrice() / 10.0));
        infoTextView.setText(String.format("%.2f کیلومتر در %.2f دقیقه",
                serviceSummary.getTotalDistance() / 1000.0, serviceSummary.getTotalDuration() / 60.0
        ));

        // A final copy is needed because serviceSummary is reassigned above, and the click
        // listener can only capture effectively final locals.
        final ServiceSummary finalServiceSummary = serviceSummary;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                disableViews(views);

                AccountService.sendReview(finalServiceSummary.getRequestId(),
                        ratingBar.getRating(), editText.getText().toString(),
                        new ApiCallback<ReviewResult>() {
                            @Override
                            public void success(ReviewResult result) {
                                hideLoading();
                                enableViews(views);
                                navigateTo(Screen.Map);
                                showMessage("Thank you!");
                            }

                            @Override
                            public void fail(int errorCode, String error) {
                                hideLoading();
                                enableViews(views);
                                showMessage(error);
                            }
                        });
            }
        });

        return v;
    }
}
