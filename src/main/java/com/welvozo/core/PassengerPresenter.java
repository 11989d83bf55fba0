/*
 * Carries out the user actions of the passenger and driver flows against an AppController view.
 * Each method checks its preconditions first: the driver or passenger role, login, a saved source
 * and destination, or a chosen location. While a map, API or sync call runs, loading is shown. In
 * the callback the method hides loading, stores results in the view's preferences and opens the
 * next screen or reports the error. Role checks refuse with error -65534 before any call is made.
 */
package com.welvozo.core;

import com.welvozo.api.cloud.Api;
import com.welvozo.api.cloud.ApiAction;
import com.welvozo.api.cloud.ApiCallback;
import com.welvozo.api.cloud.contracts.data.ClientStatus;
import com.welvozo.api.cloud.contracts.data.ServiceResponse;
import com.welvozo.api.cloud.contracts.data.ServiceSummary;
import com.welvozo.api.map.base.MapException;
import com.welvozo.api.map.base.Route;
import com.welvozo.api.map.handlers.IBasicResult;
import com.welvozo.api.map.handlers.IDirectionHandler;
import com.welvozo.api.map.handlers.IRouteClickHandler;
import com.welvozo.api.map.handlers.IRouteLongClickHandler;
import com.welvozo.api.map.interfaces.IDirection;
import com.welvozo.api.map.interfaces.ILocation;
import com.welvozo.api.map.interfaces.IRoute;
import com.welvozo.core.navigation.Screen;
import com.welvozo.core.interfaces.AppController;
import com.welvozo.core.interfaces.InputCallback;
import com.welvozo.core.interfaces.Presenter;
import com.welvozo.core.sync.SyncCallback;
import com.welvozo.core.service.AccountService;
import com.welvozo.core.service.DriverService;
import com.welvozo.core.service.PassengerService;
import com.welvozo.core.sync.impl.FavoriteLocationSync;
import com.welvozo.data.Routes;
import com.welvozo.data.poco.Location;
import com.welvozo.data.poco.LocationType;
import com.welvozo.screens.MapFragment;
import com.app.resources.AppResources;
import com.utility.DateUtil;

import java.util.Date;

public class PassengerPresenter implements Presenter {
    AppController view;
    /**
     * Set by saveFavorite and read again inside its title callback, so the location saved is
     * whatever the field holds when the title arrives.
     */
    ILocation detailLocation;

    private PassengerPresenter(AppController view) {
        this.view = view;
    }

    public static Presenter create(AppController view) {
        return new PassengerPresenter(view);
    }

    /**
     * A MapException from the map goes to reportException instead of propagating.
     */
    @Override
    public void showMyLocation() {
        try {
            view.getMap().animateToMyLocation();
        } catch (MapException e) {
            view.reportException(e);
        }
    }

    @Override
    public void showSavedRoute() {
        final ILocation source = view.getPreferences().getValue("source_location");
        // With both endpoints missing only -16384 appears, since the source is checked first.
        if (source == null) {
            view.showError(-16384);
            return;
        }
        final ILocation destination = view.getPreferences().getValue("destination_location");
        if (destination == null) {
            view.showError(-16385);
            return;
        }
        // A click on a drawn route makes it the selected route; no result callback is passed.
        drawRoute(source, destination, new IRouteClickHandler() {
            @Override
            public void onClick(final ILocation location, final IRoute route) {
                view.getMap().setSelectedRoute(route);
            }
        }, null);
    }

    @Override
    public void drawRoute(final ILocation origin, final ILocation destination, final IRouteClickHandler clickHandler, final IBasicResult result) {
        // Loading stays shown until the directions callback, which hides it before any other step.
        view.showLoading();
        view.getMap().getDirections(origin, destination, new IDirectionHandler() {
            @Override
            public void onDirection(IDirection direction) {
                view.hideLoading();
                // A null direction is treated as a timeout: the optional result gets -24576 with
                // Time Out, then the same code is shown as an error.
                if (direction == null) {
                    if (result != null) {
                        result.fail(-24576, "Time Out");
                    }
                    view.showError(-24576);
                } else {
                    if (result != null) {
                        result.succeed(direction);
                    }

                    // result.succeed runs before the camera moves; the 60sdp dimension is read in
                    // pixels and truncated to int for animateTo.
                    view.getMap().animateTo(direction, (int) WelvozoApplication.getInstance().getResources().getDimension(AppResources.Dimens._60sdp));
                    // The caller's click handler is installed as given. A long click asks for a
                    // title and stores the route's locations under it with id -1L.
                    view.getMap().setRouteClickHandler(clickHandler);
                    view.getMap().setRouteLongClickHandler(new IRouteLongClickHandler() {
                        @Override
                        public void onLongClick(ILocation location, final IRoute route) {
                            view.showInputDialog("Route Title", new InputCallback() {
                                @Override
                                public void onInput(String title) {
                                    Routes.add(new Route(-1L, route.getLocations(), title));
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Refused while view.isDriver(). A user who is not logged in goes to phone-number entry
     * instead. Everything after the login check runs only once the account status call comes back.
     */
    @Override
    public void orderCab() {
        if (view.isDriver()) {
            view.showError(-65534);
            return;
        }

        if (!PassengerService.isLoggedIn()) {
            view.openScreen(Screen.PhoneNumber);
            return;
        }

        // Loading is shown before the status check, and every branch of both callbacks hides it
        // again.
        view.showLoading();

        // If the map screen is showing, it animates out while the status call is pending.
        if (view.getWindowHandler().getCurrentScreen() instanceof MapFragment) {
            MapFragment mapFragment = (MapFragment) view.getWindowHandler().getCurrentScreen();
            mapFragment.animateOut(true);
        }

        AccountService.checkStatus(new ApiCallback() {
            @Override
            public void success(Object result) {
                final ClientStatus status = (ClientStatus) result;
                // A status of -1 stops the order with error -32769. The saved endpoints are
                // checked only after the status succeeds, in the same order as showSavedRoute.
                boolean hasError = status.getStatus() == -1;
                if (hasError) {
                    view.hideLoading();
                    view.showError(-32769);
                } else if (view.getPreferences().getValue("source_location") == null) {
                    view.hideLoading();
                    view.showError(-16384);
                } else if (view.getPreferences().getValue("destination_location") == null) {
                    view.hideLoading();
                    view.showError(-16385);
                } else {
                    view.showLoading();
                    // The picked-up flag is reset and committed before the order is sent.
                    view.getPreferences().putBoolean("state_passenger_picked_up", false).commit();
                    // The order is sent with the saved source and destination checked above.
                    Api.Passenger.orderService(view.getPreferences().getValue("source_location"), view.getPreferences().getValue("destination_location"), new ApiCallback() {
                        @Override
                        public void success(Object result) {
                            handleResponse((ServiceResponse) result);
                        }

                        private void handleResponse(final ServiceResponse response) {
                            view.hideLoading();
                            // The request id goes to the same key that AppState.setRequestId uses,
                            // and the whole response is kept as the service estimate, before the
                            // confirmation screen opens.
                            view.getPreferences().putInt("state_request_id", response.getRequestId()).putObject("state_service_estimate", response).commit();
                            // AppState stores local time minus this server time, in milliseconds.
                            AppState.setServerDeltaTime(response.getCurrentServerTime());
                            view.openScreen(Screen.ServiceConfirmation);
                        }

                        @Override
                        public void fail(final int code, final String errorMessage) {
                            view.hideLoading();
                            // Error code 9 opens the deposit screen instead of showing the
                            // message; every other code reports the server's message.
                            if (code == 9) {
                                view.openScreen(Screen.Deposit);
                            } else {
                                view.reportError(errorMessage);
                            }
                        }
                    });
                }
            }

            @Override
            public void fail(int code, final String errorMessage) {
                view.hideLoading();
                view.reportError(errorMessage);
            }
        });
    }

    /**
     * Allowed only while view.isDriver(), the opposite of orderCab. On success the passenger is
     * marked unavailable and the service is started before the map screen opens.
     */
    @Override
    public void confirmPickup() {
        if (!view.isDriver()) {
            view.showError(-65534);
            return;
        }

        DriverService.pickupPassenger(new ApiAction() {
            @Override
            public void success() {
                DriverService.setPassengerAvailable(false);
                DriverService.startService();
                view.openScreen(Screen.Map);
                view.showToast("Passenger successfully picked up.");
            }

            @Override
            public void fail(int code, String errorMessage) {
                view.reportError(errorMessage);
            }
        });
    }

    @Override
    public void finishService() {
        // Driver-only, with the same -65534 refusal as confirmPickup.
        if (!view.isDriver()) {
            view.showError(-65534);
            return;
        }

        DriverService.completeService(new ApiCallback() {
            @Override
            public void success(Object result) {
                handleSummary((ServiceSummary) result);

            }

            private void handleSummary(final ServiceSummary summary) {
                // The summary is stored under state_service_summary before the service stops and
                // the end-of-service screen opens.
                view.getPreferences().putObject("state_service_summary", summary);
                DriverService.stopService();
                view.openScreen(Screen.EndOfService);
            }

            @Override
            public void fail(int code, String errorMessage) {
                view.reportError(errorMessage);
            }
        });
    }

    @Override
    public void switchRoute() {
        view.getMap().switchRoute();
    }

    @Override
    public void saveFavorite() {
        // A location left under more_details is used once and then cleared. Otherwise the map's
        // current location is used, and if both are null nothing is saved.
        detailLocation = view.getPreferences().getValue("more_details");
        if (detailLocation != null) {
            view.getPreferences().putObject("more_details", null);
        } else {
            detailLocation = view.getMap().getCurrentLocation();
        }
        if (detailLocation == null) {
            view.reportError("Choose a location first");
            return;
        }
        view.showInputDialog("Location Title", new InputCallback() {
            @Override
            public void onInput(String title) {
                view.showLoading();
                // Ids are null and the two trailing text fields are empty; the type is the
                // FavoriteLocation ordinal and the time is the current Unix time.
                final Location location = new Location(null, null, LocationType.FavoriteLocation.ordinal(), title, detailLocation.getLatitude(), detailLocation.getLongitude(), DateUtil.toUnixTime(new Date()), "", "");
                // The row is inserted locally first, then syncAll runs. Loading is hidden
                // whichever sync callback fires, and an error also shows its message.
                view.getDatabase().getLocationDao().insert(location);
                new FavoriteLocationSync().syncAll(new SyncCallback() {
                    @Override
                    public void onComplete(int count) {
                        view.hideLoading();
                    }

                    @Override
                    public void onSuccess(int count) {
                        view.hideLoading();
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        view.showToast(message);
                        view.hideLoading();
                    }
                });
            }
        });
    }

    @Override
    public void clearData() {
        view.clearAppData();
        view.showToast("Application data is cleared.");
    }

    @Override
    public void shareLocation() {
        new FavoriteLocationSync().shareLocationSimple(view.getMap().getCurrentLocation());
    }

    /**
     * This and the screen methods below each open one fixed Screen with no checks.
     */
    @Override
    public void showProfile() {
        view.openScreen(Screen.Profile);
    }

    @Override
    public void editProfile() {
        view.openScreen(Screen.ProfileUpdate);
    }

    @Override
    public void changePhoneNumber() {
        view.openScreen(Screen.PhoneNumber);
    }
    @Override
    public void showDeposit() {
        view.openScreen(Screen.Deposit);
    }

    @Override
    public void showDetails() {
        view.openScreen(Screen.Details);
    }

    @Override
    public void showMap() {
        view.openScreen(Screen.Map);
    }

    /**
     * Exit is left entirely to the view.
     */
    @Override
    public void partialExit() {
        view.exitApp();
    }
}
