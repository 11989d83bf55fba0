/*
 * Deposit screen: the passenger picks one of three amounts from a spinner, and the button charges
 * the account with it. The controls stay locked and the loading indicator shows until the call
 * returns. Success goes back to the map, and failure shows the server's message.
 */
package com.welvozo.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.welvozo.api.cloud.Api;
import com.welvozo.api.cloud.ApiCallback;
import com.welvozo.api.cloud.contracts.data.ChargeResponse;
import com.welvozo.core.navigation.Screen;
import com.welvozo.R;

public class DepositFragment extends BaseScreenFragment {

    public static DepositFragment newInstance() {
        return new DepositFragment();
    }

    @Override
    public Screen getScreen() {
        return Screen.Deposit;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_deposit, container, false);

        final Spinner spinner = findView(v, R.id.spinner);
        Button button = findView(v, R.id.button);
        final View[] views = new View[]{spinner, button};

        spinner.setAdapter(new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_1, new String[]{
                "۱۰۰۰۰ تومان", "۲۰۰۰۰ تومان", "۳۰۰۰۰ تومان",
        }));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int value = 0;
                // Maps the spinner position to the amount sent, which is ten times the number on
                // its label: position 1 (20000 on the label) sends 200000. Any other position,
                // such as -1 with nothing selected, leaves 0.
                switch (spinner.getSelectedItemPosition()) {
                    case 0:
                        value = 100000;
                        break;
                    case 1:
                        value = 200000;
                        break;
                    case 2:
                        value = 300000;
                        break;
                }

                // Locked so the button can't send a second charge while this one is pending; both
                // callbacks unlock them.
                disableViews(views);
                showLoading();

                Api.Passenger.chargeAccount(value, new ApiCallback<ChargeResponse>() {
                    @Override
                    public void success(ChargeResponse result) {
                        enableViews(views);
                        hideLoading();
                        navigateTo(Screen.Map);
                    }

                    @Override
                    public void fail(int errorCode, String error) {
                        enableViews(views);
                        hideLoading();
                        // The error string from the callback is shown as a toast, and the screen
                        // stays so the passenger can retry.
                        showMessage(error);
                    }
                });
            }
        });

        return v;
    }
}
