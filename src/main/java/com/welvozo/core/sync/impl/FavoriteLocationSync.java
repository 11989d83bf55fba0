/*
 * Shares, resolves and synchronizes the user's favorite locations. Sharing builds a map link from
 * configured scheme, host and path strings plus the coordinates and a quoted description. It uses
 * the stored address when there is one and otherwise reverse geocodes through resolveAddress,
 * which has a five-second fallback. Sync pulls favorites newer than the newest local one and
 * inserts or updates them by server id, then pushes each local favorite that has no server id, so
 * within one run the pull's rows are stored before any push. Deleting a server-known row goes
 * through AccountService first, and the counters pulledCount, pushedCount and totalToPush are
 * reset at the start of each phase and read by the async callbacks.
 */
package com.welvozo.core.sync.impl;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Handler;

import com.welvozo.api.cloud.ApiAction;
import com.welvozo.api.cloud.ApiCallback;
import com.welvozo.api.cloud.contracts.data.FavoriteLocation;
import com.welvozo.api.cloud.contracts.data.FavoriteLocationHistory;
import com.welvozo.api.cloud.contracts.data.FavoriteLocationResult;
import com.welvozo.api.map.base.LogicLocation;
import com.welvozo.api.map.base.Place;
import com.welvozo.api.map.callbacks.IAddressCallback;
import com.welvozo.api.map.handlers.IBasicResult;
import com.welvozo.api.map.interfaces.ILocation;
import com.welvozo.api.map.interfaces.IPlace;
import com.welvozo.core.InitFlag;
import com.welvozo.core.sync.SyncCallback;
import com.welvozo.core.sync.SyncTaskBase;
import com.welvozo.core.service.AccountService;
import com.app.resources.AppResources.StringIds;
import com.welvozo.data.LocationDao;
import com.welvozo.data.poco.Location;
import com.welvozo.data.poco.LocationType;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class FavoriteLocationSync extends SyncTaskBase {
    /**
     * One Geocoder shared by all callers, created lazily on first use.
     */
    private static Geocoder geocoder;

    /**
     * Builds the Geocoder with the application context and a Persian ("fa") locale on the first
     * call, then returns the same instance every time.
     */
    public static Geocoder getGeocoder() {
        if (FavoriteLocationSync.geocoder == null) {
            FavoriteLocationSync.geocoder = new Geocoder(FavoriteLocationSync.app, new Locale("fa"));
        }

        return FavoriteLocationSync.geocoder;

    }

    /**
     * Builds the share text for a geocoded place. A null place, or a main address equal to the
     * text "null" in any letter case, yields a fixed resource message. Otherwise the trimmed city
     * and main address are joined and quoted between two resource strings, and the detailed flag
     * only picks which set of resource strings is used.
     */
    private String describePlace(IPlace place, boolean detailed) {
        String result;
        if (!detailed) {
            if (place == null || place.getMainAddress().equalsIgnoreCase("null"))
                result = FavoriteLocationSync.app.getString(StringIds.sharing_locaiton_text);
            else {
                String city = place.getCity();

                if (city != null)
                    city = city.trim();

                String mainAddress = place.getMainAddress();
                if (mainAddress != null)
                    mainAddress = mainAddress.trim();

                // The city is prefixed only when it is non-empty after trimming: city "Karaj" and
                // address "Main St" give "Karaj, Main St", while an empty city gives just "Main
                // St".
                String address = city != null && !city.isEmpty() ? city + ", " + mainAddress : mainAddress;
                // The fixed literal after the quoted address is part of the message and has no
                // resource id.
                result = FavoriteLocationSync.app.getString(StringIds.sharing_locaiton_text_1)
                        + " \" "
                        + address
                        + " \" است. "
                        + FavoriteLocationSync.app.getString(StringIds.sharing_locaiton_text_2);
            }
        } else {


            if (place == null || place.getMainAddress().equalsIgnoreCase("null")) {
                result = app.getString(StringIds.sharing_locaiton_text_3);
            } else {
                String city = place.getCity();

                if (city != null)
                    city = city.trim();

                String mainAddress = place.getMainAddress();
                if (mainAddress != null)
                    mainAddress = mainAddress.trim();

                String address = city != null && !city.isEmpty() ? city + ", " + mainAddress : mainAddress;
                result = app.getString(StringIds.sharing_locaiton_text_4)
                        + " \" " + address + " \" " + app.getString(StringIds.sharing_locaiton_text_5);
            }
        }
        return result;
    }

    /**
     * Same wording as describePlace for an address that is already known, with no null or "null"
     * check and no trimming, so the text is quoted exactly as stored.
     */
    private String describeAddress(String address, boolean detailed) {

        if (!detailed) {

            return app.getString(StringIds.sharing_locaiton_text_1)
                    + " \" " + address + " \" است. "
                    + app.getString(StringIds.sharing_locaiton_text_2);

        }
        return app.getString(StringIds.sharing_locaiton_text_4)
                + " \" " + address + " \" " + app.getString(StringIds.sharing_locaiton_text_5);
    }


    /**
     * Delivers an IPlace for the location to the callback. The coarse place is the fallback
     * whenever geocoding finds nothing or fails.
     */
    public static void resolveAddress(ILocation source, final IAddressCallback callback) {
        // A null source is replaced by a location at zero coordinates with a fixed title, so the
        // rest of the method never handles null.
        final ILocation location =
                source != null ? source : LogicLocation.create("مکان شما", 0, 0, 0);
        // The fallback title is the location's title, then its address, then its formatted string,
        // each tried only when the one before is null or blank.
        String mainAddress = location.getTitle();
        if (mainAddress == null || mainAddress.trim().equals(""))
            mainAddress = location.getAddress();

        final IPlace coarsePlace =
                Place.create(
                        mainAddress == null || mainAddress.trim().equals("") ? location.toFormattedString() : mainAddress,
                        "", "", "", location.getLatitude(),
                        location.getLongitude(), false);

        // The flag lets the callback run at most once: whichever of the geocoding result,
        // cancellation or the timeout comes first delivers, and the later ones find the flag set
        // and do nothing. When the method is called from the main thread, all three paths run on
        // that thread, so the check and set cannot interleave.
        final InitFlag init = new InitFlag();
        AsyncTask<ILocation, Integer, IPlace> async = new AsyncTask<ILocation, Integer, IPlace>() {

            @Override
            protected void onCancelled() {
                if (!init.isInitialized()) {
                    init.setInitialized();
                    callback.onAddress(coarsePlace);
                }
            }

            private void deliver(IPlace result) {
                if (!init.isInitialized()) {
                    init.setInitialized();
                    callback.onAddress(result);
                }

            }

            @Override
            protected void onPostExecute(IPlace result) {
                deliver(result);
            }

            @Override
            protected IPlace doInBackground(ILocation... params) {
                // Starts from the coarse place, so an empty result or an IOException still returns
                // something usable.
                IPlace result = coarsePlace;

                try {
                    final ILocation first = params[0];
                    // Asks for at most one result, and an empty list keeps the coarse place.
                    List<Address> addresses =
                            FavoriteLocationSync.getGeocoder().getFromLocation(first.getLatitude(),
                                    first.getLongitude(), 1);
                    if (addresses.size() > 0) {

                        StringBuilder addr = new StringBuilder();
                        Address address = addresses.get(0);
                        // getMaxAddressLineIndex is inclusive, hence <=. Each line gets a trailing
                        // space, so lines "A" and "B" become "A B ", and an index of -1 skips the
                        // loop and yields an empty address.
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            addr.append(address.getAddressLine(i));
                            addr.append(" ");
                        }
                        result = Place.create(addr.toString(), address.getCountryName(),
                                address.getAdminArea(), address.getLocality(),
                                first.getLatitude(),
                                first.getLongitude(), false);

                    }
                } catch (IOException e) {
                    // Only IOException is caught here, and the coarse place is returned after it.
                    e.printStackTrace();
                }
                return result;

            }
        };
        // Fall back to the coarse place if no address has been delivered after five seconds.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!init.isInitialized()) {
                    init.setInitialized();
                    callback.onAddress(coarsePlace);
                }

            }
        }, 5000);
        // The timer is posted before the task starts, so the five seconds count from before
        // geocoding begins. A Handler built with no argument binds to the calling thread's Looper,
        // so the caller needs a thread that has one.
        async.execute(location);
    }

    /**
     * Forward-geocodes free text and returns {latitude, longitude} of the first match. It returns
     * null when there is no match or any exception is thrown, and it blocks the calling thread
     * while the lookup runs.
     */
    public static double[] geocodeAddress(String address) {

        double[] result = null;
        try {

            List<Address> addresses =
                    FavoriteLocationSync.getGeocoder().getFromLocationName(address, 1);
            if (addresses.size() == 0)
                return null;
            result =
                    new double[]{addresses.get(0).getLatitude(), addresses.get(0).getLongitude()};

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Shares a map link with the detailed wording, and a null location only shows a toast. A
     * stored address is shared at once; otherwise a loading state is shown and the text is built
     * once resolveAddress answers, which happens within about five seconds.
     */
    public void shareLocationDetailed(final ILocation location) {

        if (location == null) {
            FavoriteLocationSync.app.showToast("مبدا تعیین نشده است.");
        } else {
            if (location.getAddress() != null) {
                String desc = describeAddress(location.getAddress(), true);
                // Locale.ENGLISH keeps a dot as the decimal separator and Latin digits, and %f
                // prints six decimals. Latitude 35.7 and longitude 51.4 become
                // "lat=35.700000&long=51.400000", followed by a space, a newline and the
                // description inside « ».
                String uri =
                        String.format(Locale.ENGLISH, "%s://%s/%s?lat=%f&long=%f \n%s%s%s",
                                FavoriteLocationSync.app
                                        .getString(StringIds.mapSchemeIntent),
                                FavoriteLocationSync.app
                                        .getString(StringIds.mapHostIntent),
                                FavoriteLocationSync.app
                                        .getString(StringIds.mapPathIntent),
                                location.getLatitude(), location.getLongitude(),
                                "«", desc, "»");
                FavoriteLocationSync.app.logTrace(uri);
                FavoriteLocationSync.app.shareText(uri);
            } else {
                FavoriteLocationSync.app.showLoading();
                FavoriteLocationSync.resolveAddress(location, new IAddressCallback() {

                    @Override
                    public void onAddress(IPlace place) {
                        // showRetry is called before the text is built and shared.
                        FavoriteLocationSync.app.showRetry();

                        // The place may be the coarse fallback, in which case the title, address
                        // or formatted coordinates end up in quotes.
                        String desc = describePlace(place, true);

                        String uri =
                                String.format(Locale.ENGLISH,
                                        "%s://%s/%s?lat=%f&long=%f \n%s%s%s",
                                        FavoriteLocationSync.app
                                                .getString(StringIds.mapSchemeIntent),
                                        FavoriteLocationSync.app
                                                .getString(StringIds.mapHostIntent),
                                        FavoriteLocationSync.app
                                                .getString(StringIds.mapPathIntent),
                                        location.getLatitude(), location.getLongitude(),
                                        "«", desc, "»");
                        FavoriteLocationSync.app.logTrace(uri);
                        FavoriteLocationSync.app.shareText(uri);

                    }
                });

            }
        }

    }

    @Override
    public void syncAll(SyncCallback handler) {

        pullRemote(handler);
    }

    /**
     * A row never sent to the server is deleted locally at once. A row with a server id is removed
     * remotely first and deleted locally only on success; on failure the local row is kept and the
     * error is passed on.
     */
    public void deleteLocation(final Location location, final ApiAction callback) {
        if (location.getServerId() == null) {
            app.getDatabase().getLocationDao().delete(location);
            callback.success();
        } else {
            AccountService.removeFavoriteLocation(location.getServerId(), new ApiAction() {

                @Override
                public void success() {
                    app.getDatabase().getLocationDao().delete(location);
                    callback.success();
                }

                @Override
                public void fail(int code, String message) {
                    callback.fail(code, message);

                }

            });
        }

    }

    /**
     * Sends the row's current fields as an update keyed by its server id. The local row is not
     * changed, and the success callback receives null.
     */
    public void uploadFavorite(final Location row, final IBasicResult callback) {

        FavoriteLocation location =
                new FavoriteLocation(row.getLatitude(), row.getLongitude(), row.getName(), "",
                        row.getAddress(), row.getIcon());

        AccountService.updateFavoriteLocation(row.getServerId(), location, new ApiAction() {

            @Override
            public void fail(int code, String message) {
                callback.fail(code, message);
            }

            @Override
            public void success() {
                callback.succeed(null);

            }
        });

    }

    /**
     * Same flow as shareLocationDetailed, but with the short wording: describeAddress and
     * describePlace are called with detailed set to false.
     */
    public void shareLocationSimple(final ILocation location) {

        if (location == null) {
            FavoriteLocationSync.app.showToast("مبدا تعیین نشده است.");
        } else {
            String desc;
            if (location.getAddress() != null) {
                desc = describeAddress(location.getAddress(), false);

                String uri =
                        String.format(Locale.ENGLISH, "%s://%s/%s?lat=%f&long=%f \n%s%s%s",
                                FavoriteLocationSync.app
                                        .getString(StringIds.mapSchemeIntent),
                                FavoriteLocationSync.app
                                        .getString(StringIds.mapHostIntent),
                                FavoriteLocationSync.app
                                        .getString(StringIds.mapPathIntent),
                                location.getLatitude(), location.getLongitude(),
                                "«", desc, "»");
                FavoriteLocationSync.app.logTrace(uri);
                FavoriteLocationSync.app.shareText(uri);
            } else {
                FavoriteLocationSync.app.showLoading();
                FavoriteLocationSync.resolveAddress(location, new IAddressCallback() {
                    @Override
                    public void onAddress(IPlace place) {
                        FavoriteLocationSync.app.showRetry();
                        String desc = describePlace(place, false);

                        String uri =
                                String.format(Locale.ENGLISH,
                                        "%s://%s/%s?lat=%f&long=%f \n%s%s%s",
                                        FavoriteLocationSync.app
                                                .getString(StringIds.mapSchemeIntent),
                                        FavoriteLocationSync.app
                                                .getString(StringIds.mapHostIntent),
                                        FavoriteLocationSync.app
                                                .getString(StringIds.mapPathIntent),
                                        location.getLatitude(), location.getLongitude(),
                                        "«", desc, "»");
                        FavoriteLocationSync.app.logTrace(uri);
                        FavoriteLocationSync.app.shareText(uri);

                    }
                });
            }

        }

    }

    @Override
    public void pullRemote(final SyncCallback handler) {

        // Stays 0 when there is no favorite row, since get(0) on the empty list throws and the
        // catch keeps the default, so the first pull asks for everything since timestamp 0.
        double lastSync = 0;
        try {
            // The newest favorite's Created value is the cursor for the incremental fetch.
            lastSync =
                    FavoriteLocationSync.app.getDatabase().getLocationDao().queryBuilder().orderDesc(
                            LocationDao.Properties.Created)
                            .where(LocationDao.Properties.Type.eq(LocationType.FavoriteLocation.ordinal()))
                            .list().get(0).getCreated();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        AccountService.fetchFavoriteLocations(lastSync, new ApiCallback<FavoriteLocationHistory>() {

            @Override
            public void fail(int code, String message) {
                // On failure only onError is reported and syncPending is not called, so pending
                // favorites wait for the next run.
                handler.onError(code, message);
            }

            @Override
            public void success(FavoriteLocationHistory result) {
                handleHistory(result);
            }

            public void handleHistory(FavoriteLocationHistory result) {
                // pulledCount is reset on every response, while updatedCount is local to this
                // call.
                pulledCount = 0;
                int updatedCount = 0;
                for (int i = 0; i < result.getFavoriteLocations().length; i++) {
                    FavoriteLocationHistory.FavoriteLocations favoriteLocation = result.getFavoriteLocations()[i];
                    // Remote items are matched to local rows by server id and favorite type. A
                    // match updates the first row. No match inserts a new row with a null local id
                    // and the server id already set, so that row is not picked up as pending.
                    List<Location> locations =
                            app
                                    .getDatabase()
                                    .getLocationDao()
                                    .queryBuilder()
                                    .where(LocationDao.Properties.ServerId
                                            .eq(favoriteLocation.Id))
                                    .where(LocationDao.Properties.Type
                                            .eq(LocationType.FavoriteLocation.ordinal()))
                                    .list();
                    if (locations.size() == 0) {
                        app.getDatabase().getLocationDao()
                                .insert(new Location(null, favoriteLocation.Id,
                                        LocationType.FavoriteLocation.ordinal(),
                                        favoriteLocation.Name, favoriteLocation.Latitude,
                                        favoriteLocation.Longitude, favoriteLocation.TimeStamp,
                                        favoriteLocation.Icon, favoriteLocation.Address));
                        pulledCount++;
                    } else {
                        Location location = locations.get(0);
                        location.setCreated(favoriteLocation.TimeStamp);
                        location.setLatitude(favoriteLocation.Latitude);
                        location.setLongitude(favoriteLocation.Longitude);
                        location.setName(favoriteLocation.Name);
                        location.setAddress(favoriteLocation.Address);
                        location.setIcon(favoriteLocation.Icon);
                        app.getDatabase().getLocationDao().update(location);
                        updatedCount++;
                    }
                }
                // onSuccess can fire twice per pull, once for inserts and once for updates: 2 new
                // and 3 changed items give onSuccess(2) and then onSuccess(3). With neither, no
                // success is reported, but syncPending still runs.
                if (pulledCount > 0 && handler != null)
                    handler.onSuccess(pulledCount);

                if (updatedCount > 0 && handler != null)
                    handler.onSuccess(updatedCount);


                // Chaining the push here means pending rows are sent only after the pulled rows
                // are stored.
                syncPending(handler);

            }

        });

    }

    @Override
    public void syncPending(final SyncCallback handler) {
        pushedCount = 0;
        // A pending row is a favorite that has no server id yet.
        final List<Location> pendingToSync =
                FavoriteLocationSync.app.getDatabase().getLocationDao().queryBuilder()
                        .where(LocationDao.Properties.ServerId.isNull())
                        .where(LocationDao.Properties.Type.eq(LocationType.FavoriteLocation.ordinal()))
                        .list();
        // With nothing pending, onComplete is reported at once and no request is sent.
        totalToPush = pendingToSync.size();
        if (totalToPush == 0) {
            if (handler != null)
                handler.onComplete(0);
            return;
        }
        // All requests are sent without waiting for one another, so responses may arrive in any
        // order.
        for (int i = 0; i < pendingToSync.size(); i++) {

            final Location location = pendingToSync.get(i);
            AccountService.sendFavoriteLocation(new FavoriteLocation(location.getLatitude(),
                            location.getLongitude(), location.getName(), null, location.getAddress(),
                            location.getIcon()),
                    new ApiCallback<FavoriteLocationResult>() {

                        @Override
                        public void fail(int code, String message) {
                            // Each failed row reports its own onError call.
                            handler.onError(code, message);
                        }

                        @Override
                        public void success(FavoriteLocationResult result) {
                            handleResult(result);

                        }

                        public void handleResult(FavoriteLocationResult result) {
                            // Storing the server id takes the row out of the pending query, so a
                            // later run does not send it again.
                            location.setServerId(result.FavoriteLocationId);
                            location.setCreated(result.TimeStamp);

                            app.getDatabase().getLocationDao().update(location);
                            pushedCount++;
                            // onSuccess fires once, only when every push has succeeded. Any
                            // failure keeps pushedCount below totalToPush.
                            if (pushedCount == totalToPush)
                                handler.onSuccess(pushedCount);
                            // onComplete is tied to the last row of the list, not to the last
                            // response to arrive.
                            if (location.getId().equals(pendingToSync.get(pendingToSync.size() - 1)
                                    .getId()))
                                handler.onComplete(pushedCount);

                        }
                    });
        }

    }

}
