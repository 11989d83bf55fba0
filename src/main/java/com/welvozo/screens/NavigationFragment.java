/*
 * Passenger map screen that binds a large set of views and hands most of its behavior to a
 * NavigationController built with this fragment. Its lifecycle methods feed that controller:
 * onCreateView wires map view and address changes to it, onStart reports a ready map, onStop and
 * onDetach tell it to stop and release, and back presses reach it first. During a ride in drive
 * mode it also polls the server and moves to the end-of-service screen once the ride is completed.
 * Origin and destination live in the fields inherited from MapFragment.
 */
package com.welvozo.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvozo.api.cloud.Api;
import com.welvozo.api.cloud.ApiCallback;
import com.welvozo.api.cloud.contracts.data.ServiceSummary;
import com.welvozo.api.map.handlers.IAddressChangeHandler;
import com.welvozo.api.map.handlers.IViewChangeHandler;
import com.welvozo.api.map.interfaces.ILocation;
import com.welvozo.api.map.interfaces.IPlace;
import com.welvozo.api.map.interfaces.IView;
import com.welvozo.api.map.interfaces.MapMode;
import com.welvozo.core.AppState;
import com.welvozo.core.interfaces.timer.TimerCallback;
import com.welvozo.core.navigation.Screen;
import com.welvozo.core.WelvozoApplication;
import com.welvozo.core.MapIntentHandler;
import com.welvozo.audio.NavigationSoundPlayer;
import com.selnorex.view.MapViewFragment;
import com.welvozo.R;

import pl.droidsonroids.gif.GifImageView;

import java.util.UUID;

public class NavigationFragment extends MapFragment {
    public FrameLayout micLayout1;
    public Button navigationButton;
    public Button sendLocationButton;
    public Button goNavButton;
    public Button crossButton2;
    public Button okButton;
    public Button okButton2;
    public Button micText1;
    public Button micText2;
    public ImageView pinImage;
    public ImageView micImage1;
    public ImageView micImage2;
    public View micGrey2;
    public View micRed2;
    public View micGrey1;
    public View micRed1;
    public GifImageView loadingView;
    public TextView addressText;
    public TextView seekerStatus;
    public TextView seekerStatus2;
    public TextView topRouteNav;
    public TextView kilometerNav;
    public TextView navSign;
    public TextView topAzimuth;
    public TextView distanceToStepEnd;
    public TextView starButton;
    public TextView starButton2;
    public AutoCompleteTextView addressInput;
    public MapViewFragment mapFragment;
    public LinearLayout sourceLayout;
    public LinearLayout destLayout;
    public LinearLayout servicesLayout;
    public LinearLayout orderCabLayout;
    public LinearLayout routingLayout;
    public LinearLayout waitLayout;
    public LinearLayout greenLayout;
    public LinearLayout navLayout;
    public FrameLayout micLayout2;
    private UUID rideTimer;
    /**
     * Created at field initialization, so it exists before any lifecycle callback and lasts as
     * long as this fragment object, not just its view.
     */
    com.welvozo.screens.navigation.controller.NavigationController controller = new com.welvozo.screens.navigation.controller.NavigationController(this);

    /**
     * Looks up every view the controller works with; the public fields stay null until
     * onCreateView runs this.
     */
    private void bindViews(View view) {
        this.pinImage = findView(view, R.id.image_view_pin);

        this.micImage2 = findView(view, R.id.mic_image2);
        this.micGrey2 = findView(view, R.id.mic_grey2);
        this.micRed2 = findView(view, R.id.mic_red2);

        this.micImage1 = findView(view, R.id.mic_image1);
        this.micGrey1 = findView(view, R.id.mic_grey1);
        this.micRed1 = findView(view, R.id.mic_red1);
        this.loadingView = findView(view, R.id.loading);

        this.seekerStatus = findView(view, R.id.seeker_status_tv);
        this.kilometerNav = findView(view, R.id.kilometer_nav);
        this.topRouteNav = findView(view, R.id.top_route_nva);

        this.seekerStatus2 = findView(view, R.id.seeker_status_tv2);
        this.okButton = findView(view, R.id.ok_btn);
        this.okButton2 = findView(view, R.id.ok_btn2);
        this.crossButton2 = findView(view, R.id.cross_btn2);

        this.starButton = findView(view, R.id.star_btn);
        this.starButton2 = findView(view, R.id.star_btn2);

        this.micText1 = findView(view, R.id.mic_tv1);
        this.micText2 = findView(view, R.id.mic_tv2);
        this.micLayout2 = findView(view, R.id.mic_lay2);
        this.micLayout1 = findView(view, R.id.mic_lay1);

        this.addressText = findView(view, R.id.text_view);

        this.addressInput = findView(view, R.id.autocomplete_text_view);

        // A new map fragment goes into fragContainer on each call, replacing any child already
        // there; this is the same container MapFragment keeps as mapContainer.
        this.mapFragment = MapViewFragment.newInstance();
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragContainer, this.mapFragment).commit();

        this.navSign = findView(view, R.id.nav_sign);
        this.topAzimuth = findView(view, R.id.top_az_tarigh);
        this.distanceToStepEnd = findView(view, R.id.distance_to_end_of_step);
        this.navigationButton = findView(view, R.id.navigation_btn);
        this.goNavButton = findView(view, R.id.go_nav_btn);
        this.sendLocationButton = findView(view, R.id.send_location_btn);

        this.sourceLayout = findView(view, R.id.source_lay);
        this.destLayout = findView(view, R.id.dest_lay);
        this.servicesLayout = findView(view, R.id.services_lay);
        this.orderCabLayout = findView(view, R.id.order_cab_lay);
        this.routingLayout = findView(view, R.id.routing_lay);
        this.waitLayout = findView(view, R.id.wait_lay);
        this.greenLayout = findView(view, R.id.green_lay);
        this.navLayout = findView(view, R.id.nav_lay);
    }

    public void setOrigin(ILocation location){
        this.origin = location;
    }

    public void setDestination(ILocation location){
        this.destination = location;
    }

    @Override
    public boolean isBackHandled() {
        // The controller gets the first chance; MapFragment's animate-out handling runs only when
        // the controller returns false.
        boolean result = this.controller.handleBack();
        return !result ? super.isBackHandled() : result;
    }

    @Override
    public void onScreenHidden() {
        super.onScreenHidden();
        this.controller.onScreenHidden();
    }

    @Override
    public Context getContext() {
        // Returns the context field held by the base fragment instead of calling the Fragment
        // method.
        return this.context;
    }

    @Override
    public void hideKeyboard() {
        super.hideKeyboard();
    }

    public ILocation getOrigin() {
        return this.origin;
    }

    public ILocation getDestination() {
        return this.destination;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // MapFragment inflates the layout and sets the pickup and finish buttons; bindViews needs
        // that root view, so it must run after this call.
        View rootView = super.onCreateView(layoutInflater, viewGroup, bundle);

        bindViews(rootView);
        // These four layouts start hidden, whatever their state in the layout file.
        hideViews(this.sourceLayout, this.destLayout, this.greenLayout, this.navLayout);
        // The handlers go on the shared map from WelvozoApplication, and each event is forwarded to this
        // fragment's controller.
        WelvozoApplication.getInstance().getMap().setViewChangeHandler(new IViewChangeHandler() {
            @Override
            public void onViewChange(IView oldView, IView newView) {
                controller.onViewChanged();
            }
        });

        WelvozoApplication.getInstance().getMap().setAddressChangeHandler(new IAddressChangeHandler() {
            @Override
            public void onAddressChange(IPlace address) {
                controller.onAddressChanged(address);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The controller is released at detach, not when the view is destroyed, matching its
        // lifetime as a field.
        controller.release();
        app.logWarning("detach");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing rideTimer here also stops a completion response still in flight from
        // navigating, because success checks it.
        if (rideTimer != null) {
            coordinator.stopTimer(rideTimer);
            rideTimer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        NavigationSoundPlayer.getInstance().enable();
        // During a confirmed ride (drive mode, request id set) its completion is checked every
        // 5 s; the summary is stored for the end-of-service screen.
        if (coordinator.getMap().getMode() == MapMode.Drive && AppState.getRequestId() != 0) {
            // Copied once, so every tick checks the request that was active when the timer
            // started, even if AppState changes later.
            final int requestId = AppState.getRequestId();
            rideTimer = coordinator.startTimer(5000, -1, new TimerCallback() {
                @Override
                public void onTick(int secondsLeft) {
                    Api.Passenger.checkRequestCompletion(requestId, new ApiCallback<ServiceSummary>() {
                        @Override
                        public void success(ServiceSummary summary) {
                            // A completed ride is ignored if onPause has cleared the timer
                            // meanwhile. Failed checks are dropped, so nothing changes until a
                            // later tick succeeds.
                            if (summary.isCompleted() && rideTimer != null) {
                                coordinator.getPreferences().putObject("state_service_summary", summary);
                                navigateTo(Screen.EndOfService);
                            }
                        }

                        @Override
                        public void fail(int errorCode, String errorMessage) {
                        }
                    });
                }

                @Override
                public void onFinished() {
                }

                @Override
                public void onCancelled() {
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The controller is told the map is ready only if the map has already been initialized at
        // start.
        if(app.getMap().isMapInitialized() == true) {
            controller.onMapReady();
        }
        // The hosting activity's intent goes to MapIntentHandler on every start, not only the
        // first.
        Intent intent = getActivity().getIntent();
        MapIntentHandler.getInstance().handleIntent(intent);
    }

    @Override
    public void onStop() {
        super.onStop();
        controller.onStopped();
    }
}
