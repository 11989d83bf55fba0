/*
 * Implements IMapApi with two lookups. getPlaceDetails fetches a place's coordinates from the
 * Places details web service on an AsyncTask and returns at once, with the callback receiving the
 * updated place on the main thread. search runs synchronously on the caller's thread. It merges
 * saved local locations whose titles contain the query with up to 10 Android Geocoder matches
 * inside a box around a given location. The Geocoder is built once in the constructor for the
 * requested language.
 */
package com.welvozo.api.client;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.welvozo.api.map.base.LogicLocation;
import com.welvozo.api.map.base.Place;
import com.welvozo.api.map.callbacks.IPlaceCallback;
import com.welvozo.api.map.interfaces.ILocation;
import com.welvozo.api.map.interfaces.IMapApi;
import com.welvozo.api.map.interfaces.IPlace;
import com.welvozo.core.WelvozoApplication;
import com.welvozo.data.LocalLocationsManager;
import com.welvozo.R;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GeocoderMapApi implements IMapApi {
    /**
     * The setting that points place details at another host (e.g. a stand-in server on this machine).
     */
    public static final String PLACE_DETAILS_ENDPOINT_SETTING = "welvozo.place_details_endpoint";

    private Geocoder geocoder;
    private String language;

    public GeocoderMapApi(Context context, String languageCode) {
        language = languageCode;
        // The locale is built from the language code alone, with no country part, and every later
        // Geocoder lookup uses it.
        geocoder = new Geocoder(context, new Locale(languageCode));
    }

    @Override
    public void getPlaceDetails(final IPlace place, final IPlaceCallback callback) {
        // The HTTP request runs in doInBackground, off the main thread, and onPostExecute then
        // hands its result, possibly null, to applyLocation on the main thread.
        new AsyncTask<IPlace, Void, ILocation>() {

            // Queries the Places details service and returns the place's coordinates, or null on failure.
            protected ILocation fetchPlaceLocation(IPlace... params) {
                HttpURLConnection urlConnection = null;
                StringBuilder result = new StringBuilder();
                try {

                    // The base URL comes from the system property named by
                    // PLACE_DETAILS_ENDPOINT_SETTING, with the public Places details JSON endpoint
                    // as the default; the key and placeid parameters are then appended as the
                    // query string.
                    String placeDetailsUrl = System.getProperty(PLACE_DETAILS_ENDPOINT_SETTING, "https://maps.googleapis.com/maps/api/place/details/json") + "?" +
                            "key=YOUR_API_KEY" +
                            "&placeid=" + place.getPlaceId();
                    URL url = new URL(placeDetailsUrl);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    // getInputStream throws an IOException when the connection fails or the server
                    // answers with an error status, so result stays empty and the catch below logs
                    // it.
                    InputStreamReader streamReader = new InputStreamReader(urlConnection.getInputStream());

                    int read;
                    char[] buff = new char[1024];
                    // Reads up to 1024 chars at a time until read returns -1, and appends only the
                    // count actually read, because the last chunk is usually shorter.
                    while ((read = streamReader.read(buff)) != -1) {
                        result.append(buff, 0, read);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }

                // A failed or partial download makes the JSONObject constructor or a lookup throw
                // JSONException, which is swallowed, so location stays null and the callback still
                // fires.
                ILocation location = null;

                try {
                    JSONObject jsonObj = new JSONObject(result.toString());
                    String status = jsonObj.getString("status");
                    // Only status OK is read further; any other status, such as ZERO_RESULTS,
                    // leaves location null.
                    if (status.equals("OK")) {
                        jsonObj = jsonObj.getJSONObject("result");
                        jsonObj = jsonObj.getJSONObject("geometry");
                        jsonObj = jsonObj.getJSONObject("location");
                        // Coordinates sit at result.geometry.location as lat and lng; the third
                        // argument is passed as 0.
                        location = LogicLocation.create(jsonObj.getDouble("lat"), jsonObj.getDouble("lng"), 0.0F);
                    }
                } catch (JSONException e) {
                }

                return location;
            }

            protected void applyLocation(ILocation location) {
                // The place is updated even when location is null, so callback implementations
                // must handle a place without coordinates.
                place.setLocation(location);
                callback.onPlace(place);
            }

            @Override
            protected ILocation doInBackground(IPlace... params) {
                return fetchPlaceLocation(params);
            }

            @Override
            protected void onPostExecute(ILocation location) {
                applyLocation(location);
            }
        }.execute(place);
    }

    @Override
    public List<IPlace> search(String query, ILocation location, float radius) {
        ArrayList<IPlace> result = new ArrayList<>();
        // Local matches come first, in the order getAll returns them; contains is case-sensitive,
        // so "Park" matches "Central Park" but not "central park", and an empty query matches
        // every local location.
        for (ILocation local : LocalLocationsManager.getAll()) {
            if (local.getTitle().contains(query))
                result.add(Place.create(local, true));
        }

        try {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            // radius is added to and subtracted from the coordinates, so it is in degrees:
            // latitude 35.7, longitude 51.4 and radius 0.1 give a box from 35.6 to 35.8 latitude
            // and from 51.3 to 51.5 longitude.
            List<Address> addresses = geocoder.getFromLocationName(query, 10, latitude - radius, longitude - radius,
                    latitude + radius, longitude + radius);
            // If the geocoder throws, for example when no backend or network is available, the
            // catch below logs it and the local matches alone are returned.
            for (Address address : addresses) {
                StringBuilder addressString = new StringBuilder();
                addressString.append(address.getCountryName());

                // Lines run from 0 to getMaxAddressLineIndex inclusive, each after the comma_tag
                // string and a space; when the index is -1 there are no lines and only the country
                // name is used.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    addressString.append(WelvozoApplication.getInstance().getString(R.string.comma_tag) + " ").append(address.getAddressLine(i));
                }

                // StringBuilder appends a null country name or address line as the text "null", so
                // this check drops any address with such a part.
                if (addressString.indexOf("null") < 0)
                    result.add(Place.create(addressString.toString(), address.getCountryName(), address.getAdminArea(),
                            address.getLocality(), address.getLatitude(), address.getLongitude(), false));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
