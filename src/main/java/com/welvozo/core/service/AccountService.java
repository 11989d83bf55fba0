/*
 * Routes account operations for the current user to either the driver or the passenger side of the
 * cloud Api, choosing by app().isDriver() at each call, and keeps a local copy of account data in
 * the application preferences. Most methods hand the caller's callback straight through. The
 * phone, profile and registration methods wrap it so that preferences are written only after the
 * server reports success. Phone setup runs in order: savePhoneNumber stores the number as
 * unverified, then verifyPhone reads it and, on success, copies it to the verified key that
 * getCachedProfile returns. A stored authorization token marks the user as logged in and feeds
 * buildBasicAuthHeader.
 */
package com.welvozo.core.service;

import android.graphics.Bitmap;
import android.util.Base64;

import com.welvozo.api.cloud.Api;
import com.welvozo.api.cloud.ApiAction;
import com.welvozo.api.cloud.ApiCallback;
import com.welvozo.api.cloud.contracts.data.CheckUpdateResult;
import com.welvozo.api.cloud.contracts.data.ClientStatus;
import com.welvozo.api.cloud.contracts.data.FavoriteLocation;
import com.welvozo.api.cloud.contracts.data.FavoriteLocationHistory;
import com.welvozo.api.cloud.contracts.data.FavoriteLocationResult;
import com.welvozo.api.cloud.contracts.data.Feedback;
import com.welvozo.api.cloud.contracts.data.FeedbackHistory;
import com.welvozo.api.cloud.contracts.data.FeedbackResponses;
import com.welvozo.api.cloud.contracts.data.Notifications;
import com.welvozo.api.cloud.contracts.data.Profile;
import com.welvozo.api.cloud.contracts.data.Review;
import com.welvozo.api.cloud.contracts.data.ReviewResult;
import com.welvozo.api.cloud.contracts.data.SendFeedbackResult;
import com.welvozo.api.cloud.contracts.data.ServiceHistory;
import com.welvozo.api.cloud.contracts.data.VerificationRequest;
import com.welvozo.api.cloud.contracts.data.VerificationResult;
import com.welvozo.api.map.handlers.IBasicResult;
import com.welvozo.core.WelvozoApplication;
import com.welvozo.core.AppError;
import com.welvozo.core.interfaces.AppController;
import com.utility.DeviceIdProvider;
import com.utility.ImageUtils;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountService {
    /**
     * Role checks and preferences both come from the application instance, read at each call (a
     * test makes a new one each time).
     */
    private static AppController app() {
        return WelvozoApplication.getInstance();
    }

    /**
     * Only passengers get a request; for a driver nothing is sent and the callback is never
     * called.
     */
    public static void fetchNotifications(double lastNotificationTime, int lastNotificationId, boolean onlyUnread, ApiCallback<Notifications> callback) {
        if (!app().isDriver())
            Api.Passenger.getNewNotifications(lastNotificationTime, lastNotificationId, onlyUnread, callback);
    }

    public static void fetchServiceHistory(double since, ApiCallback<ServiceHistory> callback) {
        if (app().isDriver())
            Api.Driver.getHistoryOfServices(since, callback);
        else Api.Passenger.getHistoryOfServices(since, callback);
    }

    /**
     * lastResponseId is a double here and goes unchanged to whichever role endpoint is picked.
     */
    public static void fetchFeedbackResponses(int feedbackId, double lastUpdateTime, double lastResponseId, boolean onlyUnread, ApiCallback<FeedbackResponses> callback) {
        if (app().isDriver())
            Api.Driver.getFeedbackResponse(feedbackId, lastUpdateTime, lastResponseId, onlyUnread, callback);
        else
            Api.Passenger.getFeedbackResponse(feedbackId, lastUpdateTime, lastResponseId, onlyUnread, callback);
    }

    /**
     * Both roles get the same Review built from score and comment; no range check on score is made
     * here.
     */
    public static void sendReview(int requestId, float score, String comment, ApiCallback<ReviewResult> callback) {
        if (app().isDriver())
            Api.Driver.sendReview(requestId, Review.create(score, comment), callback);
        else
            Api.Passenger.sendReview(requestId, Review.create(score, comment), callback);
    }

    public static void removeFavoriteLocation(int id, ApiAction callback) {
        if (app().isDriver())
            Api.Driver.removeFavoriteLocation(id, callback);
        else
            Api.Passenger.removeFavoriteLocation(id, callback);
    }

    public static void verifyPhone(int code, final ApiCallback<VerificationResult> callback) {
        // This is the number saved by savePhoneNumber; -1 is read if none was ever saved, and that
        // value is then sent and, on success, stored as verified.
        final long unverifiedPhone = app().getPreferences().getLong("unverified_phone_number", -1l);

        ApiCallback<VerificationResult> resultCallback = new ApiCallback<VerificationResult>() {
            @Override
            public void fail(int code, String message) {
                callback.fail(code, message);
            }

            @Override
            public void success(VerificationResult result) {
                // The pending number is promoted to the verified key before the caller hears of
                // success, so getCachedProfile already returns it inside the caller's success
                // handler.
                app().getPreferences()
                        .putLong("verified_phone_number", unverifiedPhone)
                        .commit();
                callback.success(result);
            }
        };
        // Bundles the code with the pending number, the device model, brand, OS and app version,
        // and the device id serialized through app().serialize.
        VerificationRequest request = VerificationRequest.create(unverifiedPhone,
                code,
                app().getDeviceInfo().deviceModel,
                app().getDeviceInfo().deviceBrand,
                app().getDeviceInfo().osVersion,
                app().serialize(new DeviceIdProvider(WelvozoApplication.getInstance())),
                app().getDeviceInfo().appVersion);
        // With a stored token the updated-phone endpoint is used, without one the first-time
        // endpoint, mirroring the split in savePhoneNumber.
        if (app().isDriver())
            if (isLoggedIn()) {
                Api.Driver.verifyUpdatedPhone(request,
                        resultCallback);
            } else Api.Driver.verifyPhone(request, resultCallback);
        else
            if (isLoggedIn()) {
                Api.Passenger.verifyUpdatedPhone(request,
                        resultCallback);
            } else Api.Passenger.verifyPhone(request, resultCallback);
    }

    public static void updateFavoriteLocation(int id, FavoriteLocation favoriteLocation, ApiAction callback) {
        if (app().isDriver())
            Api.Driver.updateFavoriteLocations(id, favoriteLocation, callback);
        else
            Api.Passenger.updateFavoriteLocations(id, favoriteLocation, callback);
    }

    public static void savePhoneNumber(final long phoneNumber, final ApiAction callback) {
        // Accepts only ten-digit numbers starting with 9, with both bounds inclusive. 9123456789
        // passes, while 912345678 (nine digits) and 8123456789 fail with -4096 and make no network
        // call.
        if (phoneNumber < 9000000000l || phoneNumber > 9999999999l) {
            reportError(callback, -4096);
            return;
        }
        ApiAction resultCallback = new ApiAction() {
            @Override
            public void success() {
                // The number is kept as unverified only after the server accepts it; verifyPhone
                // reads this key next.
                app().getPreferences()
                    .putLong("unverified_phone_number", phoneNumber)
                    .commit();
                callback.success();
            }

            @Override
            public void fail(int code, String message) {
                callback.fail(code, message);
            }
        };
        // A stored token selects updatePhone; without one registerPhone is called.
        if (app().isDriver()) {
            if (isLoggedIn()) {
                Api.Driver.updatePhone(phoneNumber, resultCallback);
            } else Api.Driver.registerPhone(phoneNumber, resultCallback);
        } else {
            if (isLoggedIn()) {
                Api.Passenger.updatePhone(phoneNumber, resultCallback);
            } else Api.Passenger.registerPhone(phoneNumber, resultCallback);
        }
    }

    public static void fetchRequestDetails(long requestId, ApiCallback<ServiceHistory.Request> callback) {
        if (app().isDriver())
            Api.Driver.getRequestDetails(requestId, callback);
        else Api.Passenger.getRequestDetails(requestId, callback);
    }

    public static void saveProfileImage(Bitmap image) {
        // Stores the bitmap as Base64 under imageBase64, which loadProfileImage prefers over
        // imageUrl; 70 is passed through to ImageUtils.toBase64 as given.
        app().getPreferences().putString("imageBase64", ImageUtils.toBase64(image, 70)).commit();
    }

    private static void reportError(ApiAction callback, int error) {
        // Turns a local validation code into an AppError and fails the callback with that error's
        // code and message, so callers handle it like a server failure.
        AppError appError = AppError.fromCode(error);
        callback.fail(appError.getCode(), appError.getMessage());
    }

    public static void fetchProfile(final ApiCallback<Profile> callback) {
        ApiCallback<Profile> resultCallback = new ApiCallback<Profile>() {

            @Override
            public void fail(int code, String message) {
                callback.fail(code, message);
            }

            @Override
            public void success(Profile result) {
                // Caches the server profile fields for getCachedProfile. imageBase64 and the phone
                // number are left untouched, so a locally saved image still wins in
                // loadProfileImage.
                app().getPreferences().putString("first_name", result.getFirstName())
                        .putString("last_name", result.getLastName())
                        .putString("gender", result.getGender())
                        .putString("email", result.getEmail())
                        .putString("imageUrl", result.getImageUrl())
                        .putString("car", result.getCar())
                        .commit();
                callback.success(result);
            }
        };
        if (app().isDriver())
            Api.Driver.getProfile(resultCallback);
        else Api.Passenger.getProfile(resultCallback);
    }

    public static void sendFavoriteLocation(FavoriteLocation location, ApiCallback<FavoriteLocationResult> callback) {
        if (app().isDriver())
            Api.Driver.sendFavoriteLocation(location, callback);
        else Api.Passenger.sendFavoriteLocation(location, callback);
    }

    public static void sendFeedback(Feedback feedback, ApiCallback<SendFeedbackResult> callback) {
        if (app().isDriver())
            Api.Driver.sendFeedback(feedback, callback);
        else Api.Passenger.sendFeedback(feedback, callback);
    }

    public static void loadProfileImage(final IBasicResult callback) {
        String imageBase64 = app().getPreferences().getString("imageBase64", "");
        // matches("") is true only for an empty string. Any stored Base64 is therefore decoded and
        // returned, and an empty store falls back to loading imageUrl, which is empty too if no
        // profile was ever fetched.
        if (!imageBase64.matches(""))
            callback.succeed(ImageUtils.fromBase64(imageBase64));
        else {
            // The wrapper forwards both outcomes unchanged to the caller.
            ImageUtils.loadFromUrl(app().getPreferences().getString("imageUrl", ""),
                    new IBasicResult() {
                        @Override
                        public void fail(int code, String message) {
                            callback.fail(code, message);
                        }

                        @Override
                        public void succeed(Object result) {
                            callback.succeed(result);
                        }
                    });
        }
    }


    public static void saveAuthToken(String token) {
        // The presence of this key is what isLoggedIn and the phone methods test, and its value
        // goes into buildBasicAuthHeader.
        app().getPreferences()
                .putString("authorization_token_key", token)
                .commit();
    }



    public static void updateProfile(final String gender, final String firstName,
                                     final String lastName, final String car, final String email
            , final String imageBase64, final ApiAction callback) {
        // Checks run in order and stop at the first failure: a blank first name gives -8192, a
        // blank last name -8193, then a bad email -4097. An email of only spaces skips the check,
        // but the untrimmed value is what gets sent and cached.
        if (firstName.trim().equals("")) {
            reportError(callback, -8192);
            return;
        }
        if (lastName.trim().equals("")) {
            reportError(callback, -8193);
            return;
        }
        if (!email.trim().equals("")) {
            if (!isValidEmail(email.trim())) {
                reportError(callback, -4097);
                return;
            }
        }
        ApiAction resultCallback = new ApiAction() {
            @Override
            public void success() {
                // These are the keys fetchProfile fills, minus imageUrl and plus imageBase64,
                // written only after the server accepts the change.
                app().getPreferences()
                        .putString("first_name", firstName)
                        .putString("last_name", lastName)
                        .putString("gender", gender)
                        .putString("imageBase64", imageBase64)
                        .putString("email", email)
                        .putString("car", car)
                        .commit();
                callback.success();
            }

            @Override
            public void fail(int code, String message) {
                callback.fail(code, message);
            }
        };
        // Only passengers are sent this update; for a driver the callback is never called, and
        // driver profiles go through updateDriverProfile.
        if (!app().isDriver())
            Api.Passenger.updateProfile(firstName,
                    lastName,
                    gender,
                    email,
                    imageBase64,
                    resultCallback);
    }

    public static void completeDriverRegistration(final String firstName, final String lastName,
                                                  final String gender, String email,
                                                  String phoneNumber, String address,
                                                  String city, String country, String postalCode,
                                                  String nationalId, String driverLicenseId,
                                                  String carModel, String carColor, int carYear,
                                                  String plate, String licenseId, int experienceLength,
                                                  String bankAccountNumber, ApiAction callback) {
        // No local validation or caching is done; the fields go to the server as given, and a
        // non-driver gets neither a call nor a callback.
        if(app().isDriver()) {
            Api.Driver.completeRegistration(firstName,
                    lastName,
                    gender,
                    email,
                    phoneNumber,
                    address,
                    city,
                    country,
                    postalCode,
                    nationalId,
                    driverLicenseId,
                    carModel,
                    carColor,
                    carYear,
                    plate,
                    licenseId,
                    experienceLength,
                    bankAccountNumber,
                    callback);
        }
    }

    public static void updateDriverProfile(final String firstName, final String lastName,
                                                  final String gender, String email,
                                                  String phoneNumber, String address,
                                                  String city, String country, String postalCode,
                                                  String nationalId, String driverLicenseId,
                                                  String carModel, String carColor, int carYear,
                                                  String plate, String licenseId, int experienceLength,
                                                  String bankAccountNumber, ApiAction callback) {
        // Same pass-through as completeDriverRegistration, but to the driver update endpoint.
        if(app().isDriver()) {
            Api.Driver.driverUpdate(firstName,
                    lastName,
                    gender,
                    email,
                    phoneNumber,
                    address,
                    city,
                    country,
                    postalCode,
                    nationalId,
                    driverLicenseId,
                    carModel,
                    carColor,
                    carYear,
                    plate,
                    licenseId,
                    experienceLength,
                    bankAccountNumber,
                    callback);
        }
    }

    public static void completePassengerRegistration(final String gender, final String firstName,
                                                     final String lastName, final String car,
                                                     final String email, final String imageBase64
            , boolean termAccepted, final ApiAction callback) {
        // The terms check comes first, so an unaccepted form fails with -20480 even when the names
        // are blank; the remaining checks match updateProfile.
        if (!termAccepted)
        {
            reportError(callback, -20480);
            return;
        }
        if (firstName.trim().equals("")) {
            reportError(callback, -8192);
            return;
        }
        if (lastName.trim().equals("")) {
            reportError(callback, -8193);
            return;
        }
        if (!email.trim().equals("")) {
            if (!isValidEmail(email.trim())) {
                reportError(callback, -4097);
                return;
            }
        }
        ApiAction resultCallback = new ApiAction() {
            @Override
            public void success() {
                app().getPreferences()
                        .putString("first_name", firstName)
                        .putString("last_name", lastName)
                        .putString("gender", gender)
                        .putString("imageBase64", imageBase64)
                        .putString("email", email)
                        .putString("car", car)
                        .commit();
                callback.success();
            }

            @Override
            public void fail(int code, String message) {
                callback.fail(code, message);
            }
        };
        // As in updateProfile, the profile fields are cached only on success, and drivers get no
        // call.
        if (!app().isDriver())
            Api.Passenger.completeRegistration(firstName,
                    lastName,
                    gender,
                    email,
                    imageBase64,
                    resultCallback);
    }

    public static boolean isLoggedIn() {
        // Only tests that some token is stored; its value and age are not checked.
        return app().getPreferences()
                .getString("authorization_token_key", null) != null;
    }

    public static String getAuthToken() {
        return app().getPreferences()
                .getString("authorization_token_key", null);
    }



    public static void fetchFeedbackHistory(double lastUpdateTime, ApiCallback<FeedbackHistory> callback) {
        if (app().isDriver())
            Api.Driver.getFeedbackHistory(lastUpdateTime, callback);
        else Api.Passenger.getFeedbackHistory(lastUpdateTime, callback);
    }

    public static void checkVersionUpdate(int currentVersion, ApiCallback<CheckUpdateResult> callback) {

        // The two conditions exclude each other, so exactly one role's endpoint is called.
        if (!app().isDriver())
            Api.Passenger.checkVersionUpdate(currentVersion, callback);
        if (app().isDriver())
            Api.Driver.checkVersionUpdate(currentVersion, callback);

    }

    public static void getCachedProfile(ApiCallback<Profile> callback) {
        try {
            // Builds a Profile purely from preferences with no network call. Missing keys fall
            // back to fixed defaults, and the phone to 0 until verifyPhone has succeeded.
            callback.success(Profile.create(app().getPreferences().getLong("verified_phone_number", 0l),
                    app().getPreferences().getString("first_name", "بی نام"),
                    app().getPreferences().getString("last_name", ""),
                    app().getPreferences().getString("gender", ""),
                    app().getPreferences().getString("email", ""),
                    app().getPreferences().getString("imageUrl", ""),
                    app().getPreferences().getString("imageBase64", ""),
                    app().getPreferences().getString("car", "N/A")));
        } catch (Exception e) {
            // Any exception is mapped through AppError.fromMessage and reported as a failure
            // instead of being thrown.
            AppError error = AppError.fromMessage(e.getMessage());
            callback.fail(error.getCode(), error.getMessage());
        }
    }


    private static boolean isValidEmail(String value) {
        Pattern pattern;
        Matcher matcher;
        String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        // The pattern is compiled again on every call.
        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(value);
        return matcher.matches();
    }

    public static String buildBasicAuthHeader() {
        // Kept if ASCII encoding throws, so callers always get a header string.
        String authHeader = "Basic NULL";
        try {
            // The role prefix and the stored token form the user:password pair of Basic
            // authentication.
            String value = (app().isDriver() ? "driver:" : "passenger:") + getAuthToken();
            // "passenger:abc" encodes to "cGFzc2VuZ2VyOmFiYw==", with no line break after it.
            authHeader = "Basic " + Base64.encodeToString(value.getBytes("ASCII"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {

        }
        return authHeader;
    }


    public static void fetchFavoriteLocations(double since, ApiCallback<FavoriteLocationHistory> callback) {
        // Like the other fetch methods, the role picks the endpoint and the callback passes
        // through unwrapped.
        if (app().isDriver())
            Api.Driver.getFavoriteLocations(since, callback);
        else Api.Passenger.getFavoriteLocations(since, callback);
    }

    public static void checkStatus(ApiCallback<ClientStatus> callback) {
        if(app().isDriver())
            Api.Driver.checkStatus(callback);
        else Api.Passenger.checkStatus(callback);
    }
}
