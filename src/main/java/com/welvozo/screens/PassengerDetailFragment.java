/*
 * Shows the passenger detail that NewServiceFragment stores under "state_passenger_detail" in
 * preferences, as one line of text built from the object's toString.
 */
package com.welvozo.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvozo.api.cloud.contracts.data.PassengerDetail;
import com.welvozo.core.navigation.Screen;
import com.welvozo.R;

public class PassengerDetailFragment extends BaseScreenFragment {
    public static PassengerDetailFragment create() {
        return new PassengerDetailFragment();
    }

    public Screen getScreen() {
        return Screen.PassengerDetail;
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Object stateObject = this.coordinator.getPreferences().getObject("state_passenger_detail");
        PassengerDetail passengerDetail = null;
        // A missing key and a stored object of another type both leave passengerDetail null.
        if (stateObject != null && (stateObject instanceof PassengerDetail)) {
            passengerDetail = (PassengerDetail) stateObject;
        }
        if (passengerDetail == null) {
            // With nothing stored, no view is created and the screen has no content.
            return null;
        }
        View view = layoutInflater.inflate(R.layout.fragment_passenger_detail, viewGroup, false);
        ((TextView) findView(view, R.id.text_view_name)).setText(passengerDetail.toString());
        return view;
    }
}
