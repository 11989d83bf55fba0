/*
 * Binds the NavigationFragment's controls once the map reports its renderer, then moves the screen
 * through its panels: services, origin pick, destination pick, routes, guidance; handleBack walks
 * the same steps in reverse. The pin point joins the map's current location with the address last
 * given to onAddressChanged. showLocation and navigateTo requests made before the map is ready
 * wait in one slot each and run in onMapReady. As INavigationMessage it shows guidance steps, and
 * as the recognizer's listener it animates the mic icons and searches the spoken text.
 */
package com.welvozo.screens.navigation.controller;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.welvozo.R;
import com.welvozo.api.map.base.LogicLocation;
import com.welvozo.api.map.handlers.IBasicResult;
import com.welvozo.api.map.handlers.IMapInitialize;
import com.welvozo.api.map.handlers.IRouteClickHandler;
import com.welvozo.api.map.interfaces.IDirection;
import com.welvozo.api.map.interfaces.IDistance;
import com.welvozo.api.map.interfaces.ILocation;
import com.welvozo.api.map.interfaces.IMapRenderer;
import com.welvozo.api.map.interfaces.INavigationMessage;
import com.welvozo.api.map.interfaces.IPlace;
import com.welvozo.api.map.interfaces.IRoute;
import com.welvozo.api.map.interfaces.MapMode;
import com.welvozo.audio.VoiceRecognizer;
import com.welvozo.core.WelvozoApplication;
import com.welvozo.core.navigation.DialogType;
import com.welvozo.core.navigation.Screen;
import com.welvozo.core.sync.impl.FavoriteLocationSync;
import com.welvozo.route.Maneuver;
import com.welvozo.route.RouteStep;
import com.welvozo.screens.NavigationFragment;
import com.app.resources.AppResources;

import java.util.List;
import java.util.Locale;

/**
 * Drives the passenger map screen: picking the origin and destination under the centre pin,
 * address and voice search, routes, turn-by-turn guidance, sharing and saving the current point.
 * The last one created is the one the rest of the app reaches through getInstance.
 */
public class NavigationController implements INavigationMessage, VoiceRecognizer.RecognizerListener {
    /**
     * Set by each constructor and never cleared here, so after a new screen is built it points at
     * that screen's controller.
     */
    private static NavigationController instance;

    private final NavigationFragment fragment;
    private final WelvozoApplication app = WelvozoApplication.getInstance();
    /**
     * Created on the first mic tap and reused after that; release destroys it, and the next tap
     * makes a new one.
     */
    private VoiceRecognizer recognizer;
    /**
     * Null until the first onAddressChanged, then the latest place; onViewChanged does not clear
     * it.
     */
    private IPlace lastPlace;
    /**
     * True once this screen's own map has its renderer; work asked for before that waits for it.
     */
    private boolean ready = false;
    /**
     * Each slot keeps only the latest request, so a second call before the map is ready replaces
     * the first.
     */
    private ILocation pendingLocation;
    private ILocation pendingDestination;

    public NavigationController(NavigationFragment fragment) {
        this.fragment = fragment;
        instance = this;
        // The map of a new screen is initialised after the screen's onStart; until then the app's
        // map may still report the renderer of an earlier screen as initialised.
        app.getMap().setMapInitialize(new IMapInitialize() {
            @Override
            public void onMapInitialized(IMapRenderer mapRenderer) {
                // A callback for a screen whose view is already gone is ignored, leaving ready
                // false.
                if (NavigationController.this.fragment.getView() != null) {
                    ready = true;
                    onMapReady();
                }
            }
        });
    }

    public static NavigationController getInstance() {
        return instance;
    }

    private com.welvozo.api.NavigationController map() {
        // The app's map must be the api NavigationController type, which has the drive-mode
        // methods used here; any other type fails with ClassCastException.
        return (com.welvozo.api.NavigationController) app.getMap();
    }

    public void onMapReady() {
        // Listeners are set rather than added, so running this again only replaces them.
        bindViews();
        // Guidance messages in drive mode, whoever starts it, go to this screen.
        map().setNavigationMessage(this);
        // The ready check keeps queued requests waiting if onMapReady is called from elsewhere
        // before the map callback. When both wait, the location is shown first and then routed to.
        if (ready && pendingLocation != null) {
            showLocation(pendingLocation);
            pendingLocation = null;
        }
        if (ready && pendingDestination != null) {
            navigateTo(pendingDestination);
            pendingDestination = null;
        }
    }

    private void bindViews() {
        fragment.navigationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts over: clears both ends and shows the origin pick.
                fragment.setOrigin(null);
                fragment.setDestination(null);
                fragment.hideViews(fragment.servicesLayout, fragment.routingLayout, fragment.greenLayout, fragment.destLayout);
                fragment.showViews(fragment.sourceLayout);
            }
        });
        fragment.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The origin is fixed from the pin and stored under "source_location" before the
                // destination pick appears.
                fragment.setOrigin(pinLocation());
                app.getPreferences().putObject("source_location", fragment.getOrigin());
                fragment.hideViews(fragment.sourceLayout);
                fragment.showViews(fragment.destLayout);
            }
        });
        fragment.okButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The destination is fixed the same way, and routes are drawn at once.
                fragment.setDestination(pinLocation());
                app.getPreferences().putObject("destination_location", fragment.getDestination());
                showRoutes();
            }
        });
        fragment.crossButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back to the origin pick, as handleBack does from the destination pick.
                fragment.setOrigin(null);
                fragment.hideViews(fragment.destLayout);
                fragment.showViews(fragment.sourceLayout);
            }
        });
        fragment.goNavButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGuidance();
            }
        });
        fragment.sendLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the map's current location, not the chosen origin or destination.
                new FavoriteLocationSync().shareLocationSimple(app.getMap().getCurrentLocation());
            }
        });
        fragment.starButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.createDialogFragment(DialogType.saveFavorite);
            }
        });
        fragment.starButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter saves a pending "more_details" location before the map's point.
                app.getPreferences().putObject("more_details", fragment.getDestination());
                app.createDialogFragment(DialogType.saveFavorite);
            }
        });
        // One listener serves both mic layouts and their texts.
        View.OnClickListener listen = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recognizer == null) {
                    recognizer = new VoiceRecognizer(fragment.getContext(), NavigationController.this);
                }
                recognizer.listen();
            }
        };
        fragment.micLayout1.setOnClickListener(listen);
        fragment.micText1.setOnClickListener(listen);
        fragment.micLayout2.setOnClickListener(listen);
        fragment.micText2.setOnClickListener(listen);
        fragment.addressInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME search actions may come with a null event, so the Enter check is guarded;
                // returning true keeps the editor from handling the action further.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    search(v.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The point under the centre pin, with the address last found for it.
     */
    private ILocation pinLocation() {
        ILocation current = app.getMap().getCurrentLocation();
        // A new location is built so that setAddress below changes it and not the object the map
        // returned.
        ILocation location = LogicLocation.create(current.getLatitude(), current.getLongitude());
        // Example: before any address has arrived, the text is the current location's formatted
        // string; after onAddressChanged, it is that place's main address.
        location.setAddress(lastPlace == null ? current.toFormattedString() : lastPlace.getMainAddress());
        return location;
    }

    /** A place's address, or its title where it has none, as a favourite saved from the map. */
    private static String label(ILocation location) {
        // TextUtils.isEmpty covers both null and "", so an address of "" with the title "Home"
        // gives "Home".
        return TextUtils.isEmpty(location.getAddress()) ? location.getTitle() : location.getAddress();
    }

    private void showRoutes() {
        final ILocation origin = fragment.getOrigin();
        final ILocation destination = fragment.getDestination();
        // Panels are hidden before the request; only the result callbacks show one again.
        fragment.hideViews(fragment.servicesLayout, fragment.sourceLayout, fragment.destLayout);
        app.getPresenter().drawRoute(origin, destination, new IRouteClickHandler() {
            @Override
            public void onClick(ILocation clickedLocation, IRoute route) {
                // Tapping a route makes it the selected one, which startGuidance reads later.
                app.getMap().setSelectedRoute(route);
            }
        }, new IBasicResult() {
            @Override
            public void succeed(Object result) {
                // The status text is set only after a route is drawn, using the labels of both
                // ends.
                fragment.seekerStatus2.setText(app.getString(R.string.route_from_to, label(origin), label(destination)));
                fragment.showViews(fragment.greenLayout, fragment.routingLayout);
            }

            @Override
            public void fail(int errorCode, String errorMessage) {
                // On failure the routing panels stay hidden and the services panel comes back.
                fragment.showViews(fragment.servicesLayout);
            }
        });
    }

    private void search(final String query) {
        fragment.hideKeyboard();
        fragment.seekerStatus.setText(app.getString(R.string.searching_tag, query));
        // The wait panel stays until onPostExecute hides it.
        fragment.showViews(fragment.waitLayout);
        new AsyncTask<Void, Void, List<IPlace>>() {
            @Override
            protected List<IPlace> doInBackground(Void... params) {
                // Runs on a worker thread so the search does not block the UI thread; the views
                // are touched only in onPostExecute.
                return app.getMap().search(query);
            }

            @Override
            protected void onPostExecute(List<IPlace> places) {
                fragment.hideViews(fragment.waitLayout);
                // Zero matches shows a toast, one match animates the map to it, and two or more
                // store the query and open the search screen.
                if (places.isEmpty()) {
                    app.showToast(app.getString(R.string.address_not_found));
                } else if (places.size() == 1) {
                    app.getMap().animateTo(places.get(0));
                } else {
                    // Several matches: the user picks one on the search screen.
                    app.getPreferences().putObject("location_search_query", query);
                    app.openScreen(Screen.LocationSearch);
                }
            }
        }.execute();
    }

    private void startGuidance() {
        // The startNav dialog is asked for on every start of guidance.
        app.createDialogFragment(DialogType.startNav);
        map().resetToDrive();
        IRoute route = map().getSelectedRoute();
        // Without a selected route, the nav texts keep what they showed before.
        if (route != null) {
            fragment.topRouteNav.setText(route.getSummary());
            fragment.kilometerNav.setText(route.getDistance());
        }
        fragment.hideViews(fragment.routingLayout, fragment.greenLayout, fragment.servicesLayout);
        fragment.showViews(fragment.navLayout);
    }

    private void stopGuidance() {
        // Returns the map to Normal mode and clears the guidance arrows before the panels swap.
        map().setMode(MapMode.Normal);
        map().removeArrows();
        fragment.hideViews(fragment.navLayout);
        fragment.showViews(fragment.servicesLayout);
    }

    /**
     * Back leaves the current step of the screen: guidance, the shown routes, the destination
     * pick, the origin pick. Nothing to leave gives false.
     */
    public boolean handleBack() {
        // Checked from the deepest step outward. For example, with the routes shown, the drawn
        // direction is removed and the services panel returns.
        if (fragment.navLayout.getVisibility() == View.VISIBLE) {
            stopGuidance();
        } else if (fragment.routingLayout.getVisibility() == View.VISIBLE) {
            app.getMap().removeCurrentDirection();
            fragment.hideViews(fragment.routingLayout, fragment.greenLayout);
            fragment.showViews(fragment.servicesLayout);
        } else if (fragment.destLayout.getVisibility() == View.VISIBLE) {
            fragment.setOrigin(null);
            fragment.hideViews(fragment.destLayout);
            fragment.showViews(fragment.sourceLayout);
        } else if (fragment.sourceLayout.getVisibility() == View.VISIBLE) {
            fragment.hideViews(fragment.sourceLayout);
            fragment.showViews(fragment.servicesLayout);
        } else {
            // No step panel is visible, so the caller handles Back itself.
            return false;
        }
        return true;
    }

    public void onScreenHidden() {
        fragment.hideKeyboard();
    }

    public void onViewChanged() {
        // Placeholder while the map moves; onAddressChanged replaces it.
        fragment.addressText.setText(R.string.finding_address);
    }

    public void onAddressChanged(IPlace place) {
        // Kept for pinLocation, so the saved point gets the address shown on screen.
        lastPlace = place;
        fragment.addressText.setText(place.getMainAddress());
    }

    public void onStopped() {
        // Resets the mic icons to grey, as when speech ends.
        onSpeechEnded();
    }

    public void release() {
        if (recognizer != null)
            recognizer.destroy();
        recognizer = null;
    }

    /**
     * Routes from the user's own position to the location and shows the routing panel.
     */
    public void navigateTo(ILocation location) {
        if (!ready) {
            // Queued; onMapReady routes to it once the map is ready.
            pendingDestination = location;
            return;
        }
        ILocation myLocation = app.getMap().getMyLocation();
        // Without a known own position nothing is routed, and a toast says so.
        if (myLocation == null) {
            app.showToast(app.getString(R.string.my_location_unknown));
            return;
        }
        // Rebuilt with a fixed title and the own position's bearing; its address is then set to
        // that title so that label() prints it.
        myLocation = LogicLocation.create("مکان شما", myLocation.getLatitude(), myLocation.getLongitude(), myLocation.getBearing());
        myLocation.setAddress(myLocation.getTitle());
        fragment.setOrigin(myLocation);
        fragment.setDestination(location);
        // Both ends are stored under the same keys the OK buttons use.
        app.getPreferences().putObject("source_location", myLocation).putObject("destination_location", location);
        showRoutes();
    }

    /**
     * Centres the map on the location.
     */
    public void showLocation(ILocation location) {
        if (!ready) {
            // Queued; onMapReady animates to it once the map is ready.
            pendingLocation = location;
            return;
        }
        app.getMap().animateTo(location);
    }

    @Override
    public void onDistanceChange(IDistance maneuverDistance, float turnAngle, RouteStep routeStep) {
        // Locale.ENGLISH keeps ASCII digits whatever the device locale, and the cast drops the
        // fraction, so 152.8 m shows as 152.
        fragment.distanceToStepEnd.setText(String.format(Locale.ENGLISH, app.getString(R.string.meters_format), (long) maneuverDistance.getLength()));
        // The maneuver's icon code goes into the sign view as its text.
        fragment.navSign.setText(routeStep.getManeuver().getIconCode());
        fragment.topAzimuth.setText(routeStep.getInstruction());
    }

    @Override
    public void reachDestination() {
        fragment.hideViews(fragment.navLayout);
        fragment.showViews(fragment.servicesLayout);
        app.showToast(app.getString(R.string.destination_reached));
    }

    @Override
    public void beforePivotPoint(String roadName, Maneuver maneuver) {
        fragment.navSign.setText(maneuver.getIconCode());
        fragment.topAzimuth.setText(roadName);
    }

    @Override
    public void deviation() {
        // deviation_tag comes from AppResources, not from this app's R.
        fragment.topAzimuth.setText(AppResources.StringIds.deviation_tag);
    }

    @Override
    public void DeviationNewPath(IDirection calculatedNewPath) {
        // The new path replaces the current direction first, and is then drawn.
        app.getMap().resetCurrentDirection(calculatedNewPath);
        app.getMap().drawCurrentDirection();
    }

    @Override
    public void onError() {
        app.showToast(app.getString(R.string.voice_not_recognized));
    }

    @Override
    public void onVolumeChanged(float volume) {
        // Negative volume counts as 0, and each 10 units adds 1 to the scale: volume 5 gives 1.5,
        // and volume -2 gives 1.0.
        float scale = 1 + Math.max(0, volume) / 10;
        fragment.micRed1.setScaleX(scale);
        fragment.micRed1.setScaleY(scale);
        fragment.micRed2.setScaleX(scale);
        fragment.micRed2.setScaleY(scale);
    }

    @Override
    public void onResult(String result) {
        // A null result is ignored; otherwise the text goes into the address box and is searched
        // as if it had been typed.
        if (result != null) {
            fragment.addressInput.setText(result);
            search(result);
        }
    }

    @Override
    public void onSpeechEnded() {
        // Grey icons mean idle and red ones mean listening; onReadyForSpeech swaps them back.
        fragment.hideViews(fragment.micRed1, fragment.micRed2);
        fragment.showViews(fragment.micGrey1, fragment.micGrey2);
    }

    @Override
    public void onReadyForSpeech() {
        fragment.hideViews(fragment.micGrey1, fragment.micGrey2);
        fragment.showViews(fragment.micRed1, fragment.micRed2);
    }
}
