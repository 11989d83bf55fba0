/*
 * Wraps the ride service's server calls in static methods grouped for the passenger app, the
 * driver app and requests in general. Each public Passenger or Driver method first checks the
 * app's role, which is fixed once when the class loads; on a mismatch it fails the caller's
 * callback at once with the shared invalid-operation error and sends nothing. Otherwise it builds
 * the payload, calls the matching ApiBase method, and wraps the caller's callback in
 * ApiActionCallback (no result) or ApiResultCallback (typed result). Those wrappers replace the
 * message for code -1 and unwrap responses. Some methods also intercept replies to record
 * lifecycle events with the application, after the caller's own callback has run.
 */
package com.welvozo.api.cloud;

import com.welvozo.api.cloud.contracts.data.AssignedDriver;
import com.welvozo.api.cloud.contracts.data.ChargeRequest;
import com.welvozo.api.cloud.contracts.data.ChargeResponse;
import com.welvozo.api.cloud.contracts.data.CheckRegistrationStatusResult;
import com.welvozo.api.cloud.contracts.data.CheckUpdateResult;
import com.welvozo.api.cloud.contracts.data.ClientStatus;
import com.welvozo.api.cloud.contracts.data.DriverInfos;
import com.welvozo.api.cloud.contracts.data.FavoriteLocation;
import com.welvozo.api.cloud.contracts.data.FavoriteLocationHistory;
import com.welvozo.api.cloud.contracts.data.FavoriteLocationResult;
import com.welvozo.api.cloud.contracts.data.Feedback;
import com.welvozo.api.cloud.contracts.data.FeedbackHistory;
import com.welvozo.api.cloud.contracts.data.FeedbackResponses;
import com.welvozo.api.cloud.contracts.data.Location;
import com.welvozo.api.cloud.contracts.data.Message;
import com.welvozo.api.cloud.contracts.data.MessageResult;
import com.welvozo.api.cloud.contracts.data.NearbyEntities;
import com.welvozo.api.cloud.contracts.data.Notifications;
import com.welvozo.api.cloud.contracts.data.PassengerDetail;
import com.welvozo.api.cloud.contracts.data.Path;
import com.welvozo.api.cloud.contracts.data.PaymentHistories;
import com.welvozo.api.cloud.contracts.data.Profile;
import com.welvozo.api.cloud.contracts.data.RegistrationInfo;
import com.welvozo.api.cloud.contracts.data.RegistrationRequest;
import com.welvozo.api.cloud.contracts.data.RequestStatus;
import com.welvozo.api.cloud.contracts.data.Review;
import com.welvozo.api.cloud.contracts.data.ReviewResult;
import com.welvozo.api.cloud.contracts.data.SendFeedbackResult;
import com.welvozo.api.cloud.contracts.data.ServerTime;
import com.welvozo.api.cloud.contracts.data.Service;
import com.welvozo.api.cloud.contracts.data.ServiceHistory;
import com.welvozo.api.cloud.contracts.data.ServiceRequest;
import com.welvozo.api.cloud.contracts.data.ServiceResponse;
import com.welvozo.api.cloud.contracts.data.ServiceSummary;
import com.welvozo.api.cloud.contracts.data.Track;
import com.welvozo.api.cloud.contracts.data.UserFeedback;
import com.welvozo.api.cloud.contracts.data.VerificationRequest;
import com.welvozo.api.cloud.contracts.data.VerificationResult;
import com.welvozo.api.map.interfaces.ILocation;
import com.welvozo.api.map.interfaces.ITrack;
import com.welvozo.core.WelvozoApplication;
import com.welvozo.core.AppError;
import com.welvozo.core.interfaces.AppController;
import com.welvozo.core.app.AppEvent;
import com.welvozo.model.ViewType;
import com.utility.ImageUpload;

/**
 * Has only static members and nested classes; the three static fields below are set once when the
 * class is first loaded and are shared by every nested class.
 */
public class Api {
    /**
     * Fetched during class initialisation and queried for the role right away, so the application
     * instance must be available before Api is first touched, or initialisation throws. Every
     * event-recording callback below also uses this reference.
     */
    private static final AppController application = WelvozoApplication.getInstance();
    // Passenger (client) app unless the application reports itself as the driver app
    private static final boolean isClient = !application.isDriver();
    /**
     * Shared error that every role check reports; its code and message are read on each rejected
     * call, so changing it changes what every wrong-role caller receives.
     */
    private static final AppError invalidOperation = AppError.fromCode(-65534);
    /**
     * The setting that points image uploads at another host (e.g. a stand-in server on this machine).
     */
    public static final String UPLOAD_ENDPOINT_SETTING = "welvozo.upload_endpoint";

    /**
     * Every method here starts with the same guard: in the driver app it calls the caller's fail
     * with invalidOperation and returns before any payload is built. That failure runs
     * synchronously, before the method returns, not later through a server reply.
     */
    public static class Passenger {

        /**
         * Failures are forwarded unchanged; a success first reaches the caller, then records
         * PassengerStatus with the status the server returned.
         */
        public static void checkStatus(final ApiCallback<ClientStatus> callback) {
            // Keep this guard first in each method so that nothing is built or sent for the wrong
            // role; the Driver methods use the same test inverted.
            if (!isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.passengerCheckStatus(new ApiResultCallback<>(new ApiCallback<ClientStatus>() {
                @Override
                public void fail(int errorCode, String errorMessage) {
                    callback.fail(errorCode, errorMessage);
                }

                @Override
                public void success(ClientStatus cs) {
                    callback.success(cs);
                    // Runs after callback.success, so if the caller's handler throws, this event
                    // is not recorded.
                    application.trackEvent(AppEvent.Type.PassengerStatus, cs.getStatus());
                }
            }));
        }

        /**
         * The long phone number is wrapped by RegistrationRequest.create; ApiActionCallback drops
         * any reply body, so the caller learns only whether the call succeeded.
         */
        public static void registerPhone(long phone, final ApiAction callback) {
            if (!isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.passengerRegisterPhone(RegistrationRequest.create(phone), new ApiActionCallback(callback));
        }

        /**
         * The verification request is passed through unchanged, and the VerificationResult is
         * unwrapped from the reply for the caller.
         */
        public static void verifyPhone(VerificationRequest verificationRequest, final ApiCallback<VerificationResult> callback) {
            if (!isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.passengerVerifyPhone(verificationRequest, new ApiResultCallback<>(callback));
        }

        /**
         * Strings go to RegistrationInfo.create in the order first name, last name, gender, email,
         * image. All five are strings, so a swapped pair compiles. imageBase64 is forwarded as
         * given, and no encoding is done here.
         */
        public static void completeRegistration(String firstName, String lastName, String gender, String email, String imageBase64, final ApiAction callback) {
            if (!isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.passengerCompleteRegistration(RegistrationInfo.create(firstName, lastName, gender, email, imageBase64), new ApiActionCallback(callback));
        }

        /**
         * Only latitude and longitude are read from each point, origin before destination, so
         * nothing else an ILocation holds is sent. A null point throws NullPointerException after
         * the role check, and the callback is never called.
         */
        public static void orderService(ILocation origin, ILocation destination, final ApiCallback<ServiceResponse> callback) {
            if (!isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.passengerOrderService(
                    ServiceRequest.create(origin.getLatitude(), origin.getLongitude(), destination.getLatitude(), destination.getLongitude()),
                    new ApiResultCallback<>(new ApiCallback<ServiceResponse>() {
                        @Override
                        public void fail(int errorCode, String errorMessage) {
                            callback.fail(errorCode, errorMessage);
                        }

                        @Override
                        public void success(ServiceResponse sr) {
                            callback.success(sr);

                            // RequestStarted is recorded only after the server accepts the order,
                            // never on failure, and only after the caller's success handler has
                            // returned.
                            application.trackEvent(AppEvent.Type.RequestStarted);
                        }
                    }));
        }

        /**
         * Each successful check where isAssigned() is true records RequestConfirmedByDriver.
         * Calling this again for a request that already has a driver therefore records the event
         * again, because nothing here remembers earlier results.
         */
        public static void checkAssignedDriver(int requestId, final ApiCallback<AssignedDriver> callback) {
            if (!isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.passengerCheckAssignedDriver(requestId, new ApiResultCallback<>(new ApiCallback<AssignedDriver>() {
                @Override
                public void fail(int errorCode, String errorMessage) {
                    // error code 8 ends the request on the client side
                    if (errorCode == 8)
                        application.trackEvent(AppEvent.Type.RequestFinished);

                    // For code 8 the event is recorded before the caller hears of the failure, the
                    // reverse of the success paths, where the caller always runs first.
                    callback.fail(errorCode, errorMessage);
                }

                @Override
                public void success(AssignedDriver ad) {
                    callback.success(ad);

                    // A success with no driver yet is still forwarded to the caller, but no event
                    // is recorded.
                    if (ad.isAssigned())
                        application.trackEvent(AppEvent.Type.RequestConfirmedByDriver);
                }
            }));
        }

        /**
         * Failures are forwarded with no event. A success records RequestConfirmedByPassenger
         * after the caller's handler, the passenger-side counterpart of the driver-confirm event.
         */
        public static void confirmService(int requestId, final ApiAction callback) {
            if (!isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.passengerConfirmService(requestId, new ApiActionCallback(new ApiAction() {
                @Override
                public void fail(int errorCode, String errorMessage) {
                    callback.fail(errorCode, errorMessage);
                }

                @Override
                public void success() {
                    callback.success();

                    application.trackEvent(AppEvent.Type.RequestConfirmedByPassenger);
                }
            }));
        }

        /**
         * The track is sent as given with no request id, while sendRequestTrack below attaches the
         * track to one request.
         */
        public static void sendRawTrack(Track track, final ApiAction callback) {
            if (!isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.passengerSendRawTrack(track, new ApiActionCallback(callback));
        }

        /**
         * A successful cancel records RequestFinished, the same event type used when a ride
         * completes, so listeners cannot tell the two apart from that event alone.
         */
        public static void cancelService(int requestId, final ApiAction callback) {
            if (!isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.passengerCancelService(requestId, new ApiActionCallback(new ApiAction() {
                @Override
                public void fail(int errorCode, String errorMessage) {
                    callback.fail(errorCode, errorMessage);
                }

                @Override
                public void success() {
                    callback.success();

                    application.trackEvent(AppEvent.Type.RequestFinished);
                }
            }));
        }

        /**
         * The request id and the review travel as separate arguments, and the ReviewResult is
         * unwrapped from the reply.
         */
        public static void sendReview(int requestId, Review review, final ApiCallback<ReviewResult> callback) {
            if (!isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.passengerSendReview(requestId, review, new ApiResultCallback<>(callback));
        }

        /**
         * Only a summary whose isCompleted() is true records RequestFinished; an incomplete
         * summary still goes to the caller's success with no event.
         */
        public static void checkRequestCompletion(int requestId, final ApiCallback<ServiceSummary> callback) {
            if (!isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.passengerCheckRequestCompletion(requestId, new ApiResultCallback<>(new ApiCallback<ServiceSummary>() {
                @Override
                public void fail(int errorCode, String errorMessage) {
                    callback.fail(errorCode, errorMessage);
                }

                @Override
                public void success(ServiceSummary ss) {
                    callback.success(ss);

                    if (ss.isCompleted())
                        application.trackEvent(AppEvent.Type.RequestFinished);
                }
            }));
        }

        /**
         * Goes to the passenger feedback call; sendUserFeedback below uses a different ApiBase
         * call and payload type, though both yield SendFeedbackResult.
         */
        public static void sendFeedback(Feedback feedback, final ApiCallback<SendFeedbackResult> callback) {
            if (!isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.passengerSendFeedback(feedback, new ApiResultCallback<>(callback));
        }

        /**
         * The time is forwarded unchanged, with no default for zero or negative values, and the
         * whole FeedbackHistory reply goes to the caller.
         */
        public static void getFeedbackHistory(double lastUpdateTime, final ApiCallback<FeedbackHistory> callback) {
            if (!isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.passengerGetFeedbackHistory(lastUpdateTime, new ApiResultCallback<>(callback));
        }

        /**
         * lastResponseId is typed double here and forwarded as such; the feedback id, time and
         * unread flag also pass straight through in this order.
         */
        public static void getFeedbackResponse(int feedbackId, double lastUpdateTime, double lastResponseId, boolean onlyUnread, final ApiCallback<FeedbackResponses> callback) {
            if (!isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.passengerGetFeedbackResponse(feedbackId, lastUpdateTime, lastResponseId, onlyUnread, new ApiResultCallback<>(callback));
        }

        /**
         * The int amount is wrapped by ChargeRequest.create with no range check here, so zero or
         * negative amounts reach the request builder as given.
         */
        public static void chargeAccount(int amount, final ApiCallback<ChargeResponse> callback) {
            if (!isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.passengerChargeAccount(ChargeRequest.create(amount), new ApiResultCallback<>(callback));
        }

        /**
         * The since and lastPaymentId values are forwarded as given; this wrapper does not check them.
         */
        public static void getPaymentHistory(double since, int lastPaymentId, final ApiCallback<PaymentHistories> callback) {
            if (!isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.passengerGetPaymentHistory(since, lastPaymentId, new ApiResultCallback<>(callback));
        }

        /**
         * The caller supplies the version number; this wrapper does not read it from the
         * application itself.
         */
        public static void checkVersionUpdate(int version, final ApiCallback<CheckUpdateResult> callback) {
            if (!isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.passengerCheckVersionUpdate(version, new ApiResultCallback<>(callback));
        }

        /**
         * since is forwarded unchanged; the reply is delivered as one ServiceHistory object.
         */
        public static void getHistoryOfServices(double since, final ApiCallback<ServiceHistory> callback) {
            if (!isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.passengerGetHistoryOfServices(since, new ApiResultCallback<>(callback));
        }

        /**
         * Takes a long id, while most request calls in this class take an int. The reply is
         * unwrapped as the nested ServiceHistory.Request type.
         */
        public static void getRequestDetails(long requestId, final ApiCallback<ServiceHistory.Request> callback) {
            if (!isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.passengerGetRequestDetails(requestId, new ApiResultCallback<>(callback));
        }

        /**
         * Passes the same passenger role check as its neighbours, yet it calls
         * ApiBase.userSendFeedback rather than a passenger-prefixed method, with a UserFeedback
         * payload.
         */
        public static void sendUserFeedback(UserFeedback feedback, final ApiCallback<SendFeedbackResult> callback) {
            if (!isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.userSendFeedback(feedback, new ApiResultCallback<>(callback));
        }

        /**
         * Returns the stored favourites changed since the given time; the three methods below add,
         * change or remove single entries.
         */
        public static void getFavoriteLocations(double since, final ApiCallback<FavoriteLocationHistory> callback) {
            if (!isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.passengerGetFavoriteLocations(since, new ApiResultCallback<>(callback));
        }

        /**
         * recordId selects the stored entry and favoriteLocation carries its new values; only
         * success or failure comes back.
         */
        public static void updateFavoriteLocations(int recordId, FavoriteLocation favoriteLocation, final ApiAction callback) {
            if (!isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.passengerUpdateFavoriteLocation(recordId, favoriteLocation, new ApiActionCallback(callback));
        }

        /**
         * Only the id is sent, and no reply body reaches the caller.
         */
        public static void removeFavoriteLocation(int locationId, final ApiAction callback) {
            if (!isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.passengerRemoveFavoriteLocation(locationId, new ApiActionCallback(callback));
        }

        /**
         * Unlike the update call, this returns a FavoriteLocationResult, so the caller receives
         * the server's reply object for the new entry.
         */
        public static void sendFavoriteLocation(FavoriteLocation favoriteLocation, final ApiCallback<FavoriteLocationResult> callback) {
            if (!isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.passengerSendFavoriteLocation(favoriteLocation, new ApiResultCallback<>(callback));
        }

        /**
         * Latitude, longitude and bearing are read from the track in that order; a null track
         * throws after the role check, and the callback is never called.
         */
        public static void getNearbyEntities(ITrack track, final ApiCallback<NearbyEntities> callback) {
            if (!isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.passengerGetNearbyEntities(track.getLatitude(), track.getLongitude(), track.getBearing(), new ApiResultCallback<>(callback));
        }

        /**
         * Attaches the track to one request id, unlike sendRawTrack, which sends a track with no
         * request.
         */
        public static void sendRequestTrack(int requestId, Track track, final ApiAction callback) {
            if (!isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }
            ApiBase.passengerSendRequestTrack(requestId, track, new ApiActionCallback(callback));
        }

        /**
         * Builds the same RegistrationRequest payload as registerPhone but sends it to the
         * phone-update call.
         */
        public static void updatePhone(long phone, final ApiAction callback) {
            if (!isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.passengerUpdatePhone(RegistrationRequest.create(phone), new ApiActionCallback(callback));
        }

        /**
         * Pairs with updatePhone the way verifyPhone pairs with registerPhone, through a separate
         * ApiBase call.
         */
        public static void verifyUpdatedPhone(VerificationRequest verificationRequest, final ApiCallback<VerificationResult> callback) {
            if (!isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.passengerVerifyUpdatedPhone(verificationRequest, new ApiResultCallback<>(callback));
        }

        /**
         * Needs no input beyond the callback; the Profile is unwrapped from the reply.
         */
        public static void getProfile(final ApiCallback<Profile> callback) {
            if (!isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.passengerGetProfile(new ApiResultCallback<>(callback));
        }

        /**
         * Uses RegistrationInfo.create with the same argument order as completeRegistration, but
         * sends the result to the profile-update call.
         */
        public static void updateProfile(String firstName, String lastName, String gender, String email, String imageBase64, final ApiAction callback) {
            if (!isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.passengerUpdateProfile(RegistrationInfo.create(firstName, lastName, gender, email, imageBase64), new ApiActionCallback(callback));
        }

        /**
         * The time, last id and unread flag are passed through as given; this wrapper checks none of
         * them.
         */
        public static void getNewNotifications(double lastNotificationTime, int lastNotificationId, boolean onlyUnread, final ApiCallback<Notifications> callback) {
            if (!isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            // The paging values are forwarded in the order time, id, unread flag; the reply is one
            // Notifications object.
            ApiBase.passengerCheckNewNotifications(lastNotificationTime, lastNotificationId, onlyUnread, new ApiResultCallback<>(callback));
        }

        /**
         * The time is a double and is passed through unchanged along with the last id and the unread flag.
         */
        public static void getNextNotifications(double lastNotificationTime, int lastNotificationId, boolean onlyUnread, final ApiCallback<Notifications.CheckNewNotificationsResultItem> callback) {
            if (!isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            // Unlike getNewNotifications, the reply is unwrapped as a single
            // Notifications.CheckNewNotificationsResultItem.
            ApiBase.passengerCheckNextNotification(lastNotificationTime, lastNotificationId, onlyUnread, new ApiResultCallback<>(callback));
        }

        /**
         * Sends only the notification id and reports only success or failure.
         */
        public static void markNotificationAsRead(int notificationId, final ApiAction callback) {
            if (!isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }
            ApiBase.passengerMarkNotificationAsRead(notificationId, new ApiActionCallback(callback));
        }
    }

    /**
     * Mirrors Passenger with the guard inverted: in the passenger app every method here fails with
     * invalidOperation before sending. Several methods record lifecycle or online-state events
     * after the caller's success.
     */
    public static class Driver {

        /**
         * Records DriverStatus with the server's own status after the caller's success. goOnline
         * and goOffline record the same event type with fixed values instead.
         */
        public static void checkStatus(final ApiCallback<ClientStatus> callback) {
            // The inverse of the Passenger guard; both read the same isClient flag, fixed at class
            // load.
            if (isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.driverCheckStatus(new ApiResultCallback<>(new ApiCallback<ClientStatus>() {
                @Override
                public void fail(int errorCode, String errorMessage) {
                    callback.fail(errorCode, errorMessage);
                }

                @Override
                public void success(ClientStatus cs) {
                    callback.success(cs);
                    application.trackEvent(AppEvent.Type.DriverStatus, cs.getStatus());
                }
            }));
        }

        /**
         * Sends the track with no request id; sendRequestTrack and sendServiceTrack attach one.
         */
        public static void sendRawTrack(Track track, final ApiAction callback) {
            if (isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.driverSendRawTrack(track, new ApiActionCallback(callback));
        }

        /**
         * Here the callback parameter is not declared final. It is only handed to
         * ApiActionCallback and is not captured by an inner class, so this makes no difference.
         */
        public static void registerPhone(long phone, ApiAction callback) {
            if (isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.driverRegisterPhone(RegistrationRequest.create(phone), new ApiActionCallback(callback));
        }

        /**
         * The request is passed through unchanged and the VerificationResult is unwrapped from the
         * reply.
         */
        public static void verifyPhone(VerificationRequest verificationRequest, final ApiCallback<VerificationResult> callback) {
            if (isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.driverVerifyPhone(verificationRequest, new ApiResultCallback<>(callback));
        }

        /**
         * A Service reaches the caller on every success, even when it carries no request.
         * RequestStarted is recorded only when its request id is present and above zero.
         */
        public static void checkNewServices(final ApiCallback<Service> callback) {
            if (isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.driverCheckNewServices(new ApiResultCallback<>(new ApiCallback<Service>() {
                @Override
                public void fail(int errorCode, String errorMessage) {
                    callback.fail(errorCode, errorMessage);
                }

                @Override
                public void success(Service s) {
                    callback.success(s);

                    // The null test must come first, because comparing a null boxed id with 0
                    // would unbox it and throw NullPointerException inside the callback. For
                    // example, an id of null or 0 records nothing, while 42 records
                    // RequestStarted.
                    if (s.getRequestId() != null && s.getRequestId() > 0)
                        application.trackEvent(AppEvent.Type.RequestStarted);
                }
            }));
        }

        /**
         * The position is converted by Location.create before sending. A successful reply delivers
         * the ServerTime and records DriverStatus with the value 1.
         */
        public static void goOnline(ILocation position, final ApiCallback<ServerTime> callback) {
            if (isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.driverGoOnline(Location.create(position),
                    new ApiResultCallback<>(new ApiCallback<ServerTime>() {
                        @Override
                        public void fail(int errorCode, String errorMessage) {
                            callback.fail(errorCode, errorMessage);
                        }

                        @Override
                        public void success(ServerTime t) {
                            callback.success(t);
                            // This 1, and the 0 in goOffline, are fixed values, not read from the
                            // server; checkStatus records the server's own status instead.
                            application.trackEvent(AppEvent.Type.DriverStatus, 1);
                        }
                    }));
        }

        /**
         * Makes the same ApiBase call as sendServiceTrack below, so the two methods send identical
         * requests for the same arguments.
         */
        public static void sendRequestTrack(int requestId, Track track, final ApiAction callback) {
            if (isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.driverSendRequestTrack(requestId, track, new ApiActionCallback(callback));
        }

        /**
         * Records DriverStatus with 0 only after a successful reply; on failure no event is
         * recorded.
         */
        public static void goOffline(ILocation position, final ApiAction callback) {
            if (isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.driverGoOffline(Location.create(position), new ApiActionCallback(new ApiAction() {
                @Override
                public void fail(int errorCode, String errorMessage) {
                    callback.fail(errorCode, errorMessage);
                }

                @Override
                public void success() {
                    callback.success();
                    application.trackEvent(AppEvent.Type.DriverStatus, 0);
                }
            }));
        }

        /**
         * The driver-side confirm returns PassengerDetail and records RequestConfirmedByDriver,
         * while the passenger-side confirm records RequestConfirmedByPassenger.
         */
        public static void confirmService(int requestId, final ApiCallback<PassengerDetail> callback) {
            if (isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.driverConfirmService(requestId, new ApiResultCallback<>(new ApiCallback<PassengerDetail>() {
                @Override
                public void fail(int errorCode, String errorMessage) {
                    callback.fail(errorCode, errorMessage);
                }

                @Override
                public void success(PassengerDetail pd) {
                    callback.success(pd);

                    application.trackEvent(AppEvent.Type.RequestConfirmedByDriver);
                }
            }));
        }

        /**
         * PassengerPickedUp is recorded only on success, after the caller's handler.
         */
        public static void pickupPassenger(int requestId, final ApiAction callback) {
            if (isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.driverPickupPassenger(requestId, new ApiActionCallback(new ApiAction() {
                @Override
                public void fail(int errorCode, String errorMessage) {
                    callback.fail(errorCode, errorMessage);
                }

                @Override
                public void success() {
                    callback.success();

                    application.trackEvent(AppEvent.Type.PassengerPickedUp);
                }
            }));
        }

        /**
         * Path.create turns the tracks array into one Path sent with the request id. A success
         * always records RequestFinished, whatever the summary holds, unlike the passenger-side
         * check, which tests isCompleted() first.
         */
        public static void completeService(int requestId, Track[] tracks, final ApiCallback<ServiceSummary> callback) {
            if (isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.driverCompleteService(requestId, Path.create(tracks), new ApiResultCallback<>(new ApiCallback<ServiceSummary>() {
                @Override
                public void fail(int errorCode, String errorMessage) {
                    callback.fail(errorCode, errorMessage);
                }

                @Override
                public void success(ServiceSummary ss) {
                    callback.success(ss);

                    application.trackEvent(AppEvent.Type.RequestFinished);
                }
            }));
        }

        /**
         * A successful driver cancel records RequestFinished, the same event as a completed ride.
         */
        public static void cancelService(int requestId, final ApiAction callback) {
            if (isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.driverCancelService(requestId, new ApiActionCallback(new ApiAction() {
                @Override
                public void fail(int errorCode, String errorMessage) {
                    callback.fail(errorCode, errorMessage);
                }

                @Override
                public void success() {
                    callback.success();

                    application.trackEvent(AppEvent.Type.RequestFinished);
                }
            }));
        }

        /**
         * The callback is used directly by ApiResultCallback, so it needs no final modifier.
         */
        public static void sendReview(int requestId, Review review, ApiCallback<ReviewResult> callback) {
            if (isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }
            ApiBase.driverSendReview(requestId, review, new ApiResultCallback<>(callback));
        }

        public static void sendFeedback(Feedback feedback, final ApiCallback<SendFeedbackResult> callback) {
            if (isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.driverSendFeedback(feedback, new ApiResultCallback<>(callback));
        }

        /**
         * The time is forwarded unchanged; no default is applied for zero.
         */
        public static void getFeedbackHistory(double lastUpdateTime, final ApiCallback<FeedbackHistory> callback) {
            if (isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }
            ApiBase.driverGetFeedbackHistory(lastUpdateTime, new ApiResultCallback<>(callback));
        }

        /**
         * Like the passenger version, lastResponseId is a double and all four filters pass
         * straight through.
         */
        public static void getFeedbackResponse(int feedbackId, double lastUpdateTime, double lastResponseId, boolean onlyUnread, final ApiCallback<FeedbackResponses> callback) {
            if (isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }
            ApiBase.driverGetFeedbackResponse(feedbackId, lastUpdateTime, lastResponseId, onlyUnread, new ApiResultCallback<>(callback));
        }


        /**
         * since is forwarded unchanged; the reply is one ServiceHistory object.
         */
        public static void getHistoryOfServices(double since, final ApiCallback<ServiceHistory> callback) {
            if (isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.driverGetHistoryOfServices(since, new ApiResultCallback<>(callback));
        }

        /**
         * Takes a long id and unwraps the nested ServiceHistory.Request type.
         */
        public static void getRequestDetails(long requestId, final ApiCallback<ServiceHistory.Request> callback) {
            if (isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.driverGetRequestDetails(requestId, new ApiResultCallback<>(callback));
        }

        /**
         * Looks the passenger up by passenger id, not request id, and returns the same
         * PassengerDetail type as confirmService.
         */
        public static void getPassengerDetails(int passengerId, final ApiCallback<PassengerDetail> callback) {
            if (isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.driverGetPassengerDetails(passengerId, new ApiResultCallback<>(callback));
        }

        /**
         * Returns every message for the request as an array; getNextPassengerMessage fetches a
         * single Message.
         */
        public static void getPassengerMessages(int requestId, final ApiCallback<Message[]> callback) {
            if (isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.driverGetPassengerMessages(requestId, new ApiResultCallback<>(callback));
        }

        /**
         * The reply is unwrapped as a single Location for the request.
         */
        public static void getPassengerTrack(int requestId, final ApiCallback<Location> callback) {
            if (isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.driverGetPassengerTrack(requestId, new ApiResultCallback<>(callback));
        }

        /**
         * recordId selects the entry to change; only success or failure comes back.
         */
        public static void updateFavoriteLocations(int recordId, FavoriteLocation location, final ApiAction callback) {
            if (isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.driverUpdateFavoriteLocation(recordId, location, new ApiActionCallback(callback));
        }

        /**
         * Only the id is sent, and no reply body reaches the caller.
         */
        public static void removeFavoriteLocation(int locationId, final ApiAction callback) {
            if (isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.driverRemoveFavoriteLocation(locationId, new ApiActionCallback(callback));
        }

        public static void getFavoriteLocations(double since, final ApiCallback<FavoriteLocationHistory> callback) {
            if (isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.driverGetFavoriteLocations(since, new ApiResultCallback<>(callback));
        }

        /**
         * Returns the server's FavoriteLocationResult for the new entry.
         */
        public static void sendFavoriteLocation(FavoriteLocation location, final ApiCallback<FavoriteLocationResult> callback) {
            if (isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.driverSendFavoriteLocation(location, new ApiResultCallback<>(callback));
        }

        /**
         * Needs no input beyond the callback; the Profile is unwrapped from the reply.
         */
        public static void getProfile(final ApiCallback<Profile> callback) {
            if (isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.driverGetProfile(new ApiResultCallback<>(callback));
        }

        /**
         * The same RegistrationRequest payload as registerPhone, sent to the phone-update call.
         */
        public static void updatePhone(long phone, final ApiAction callback) {
            if (isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.driverUpdatePhone(RegistrationRequest.create(phone), new ApiActionCallback(callback));
        }

        public static void verifyUpdatedPhone(VerificationRequest verificationRequest, final ApiCallback<VerificationResult> callback) {
            if (isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.driverVerifyUpdatedPhone(verificationRequest, new ApiResultCallback<>(callback));
        }

        /**
         * Arguments are handed to DriverInfos.create in this exact order; all but carYear and
         * experienceLength are strings, so two swapped string arguments still compile and send the
         * wrong fields.
         */
        public static void updateProfile(String firstName, String lastName, String gender, String email, String phoneNumber, String address, String city, String country, String postalCode, String nationalId, String driverLicenseId, String carModel, String carColor, int carYear, String plate, String licenseId, int experienceLength, String bankAccountNumber, final ApiAction callback) {
            if (isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            // The payload goes to ApiBase.driverUpdate, the same call driverUpdate below makes
            // with identical arguments.
            ApiBase.driverUpdate(DriverInfos.create(firstName, lastName, gender, email, phoneNumber, address, city, country, postalCode, nationalId, driverLicenseId, carModel, carColor, carYear, plate, licenseId, experienceLength, bankAccountNumber), new ApiActionCallback(callback));
        }

        /**
         * The body matches updateProfile line for line: the same DriverInfos.create order and the
         * same ApiBase.driverUpdate call.
         */
        public static void driverUpdate(String firstName, String lastName, String gender, String email, String phoneNumber, String address, String city, String country, String postalCode, String nationalId, String driverLicenseId, String carModel, String carColor, int carYear, String plate, String licenseId, int experienceLength, String bankAccountNumber, final ApiAction callback) {
            if (isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.driverUpdate(DriverInfos.create(firstName, lastName, gender, email, phoneNumber, address, city, country, postalCode, nationalId, driverLicenseId, carModel, carColor, carYear, plate, licenseId, experienceLength, bankAccountNumber), new ApiActionCallback(callback));
        }

        /**
         * The text is wrapped by Message.create and the MessageResult is unwrapped from the reply.
         */
        public static void sendMessage(int requestId, String message, ApiCallback<MessageResult> callback) {
            if (isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }
            ApiBase.driverSendMessage(requestId, Message.create(message), new ApiResultCallback<>(callback));
        }

        /**
         * latestTime is an int here, while the other time filters in this class are double; it is
         * forwarded unchanged.
         */
        public static void getNextPassengerMessage(int requestId, int latestTime, ApiCallback<Message> callback) {
            if (isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }
            ApiBase.driverGetNextPassengerMessage(requestId, latestTime, new ApiResultCallback<>(callback));
        }

        /**
         * The inner callback only forwards both outcomes and records no event, so it behaves the
         * same as passing the caller's callback to ApiResultCallback directly.
         */
        public static void checkRegistrationStatus(final ApiCallback<CheckRegistrationStatusResult> callback) {
            if (isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }
            ApiBase.driverCheckRegistrationStatus(new ApiResultCallback<>(new ApiCallback<CheckRegistrationStatusResult>() {
                @Override
                public void fail(int errorCode, String errorMessage) {
                    callback.fail(errorCode, errorMessage);
                }

                @Override
                public void success(CheckRegistrationStatusResult result) {
                    callback.success(result);
                }
            }));
        }

        /**
         * Latitude, longitude and bearing are read from the track; a null track throws before any
         * request is made.
         */
        public static void getNearbyEntities(ITrack track, final ApiCallback<NearbyEntities> callback) {
            if (isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.driverGetNearbyEntities(track.getLatitude(), track.getLongitude(), track.getBearing(), new ApiResultCallback<>(callback));
        }

        /**
         * Calls ApiBase.driverSendRequestTrack, exactly as sendRequestTrack does.
         */
        public static void sendServiceTrack(int requestId, Track track, final ApiAction callback) {
            if (isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.driverSendRequestTrack(requestId, track, new ApiActionCallback(callback));
        }


        /**
         * Takes a ready Location rather than an ILocation, so no Location.create conversion
         * happens here, unlike in goOnline and goOffline.
         */
        public static void updateLocation(Location location, final ApiAction callback) {
            if (isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.driverUpdateLocation(location, new ApiActionCallback(callback));
        }

        /**
         * The caller supplies the version number, which is forwarded unchanged.
         */
        public static void checkVersionUpdate(int version, final ApiCallback<CheckUpdateResult> callback) {
            if (isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            ApiBase.driverCheckVersionUpdate(version, new ApiResultCallback<>(callback));
        }

        /**
         * Same argument list as updateProfile, passed to DriverInfos.create in this order.
         */
        public static void completeRegistration(String firstName, String lastName, String gender, String email, String phoneNumber, String address, String city, String country, String postalCode, String nationalId, String driverLicenseId, String carModel, String carColor, int carYear, String plate, String licenseId, int experienceLength, String bankAccountNumber, final ApiAction callback) {
            if (isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            // The same DriverInfos payload as updateProfile, but sent to the registration call
            // rather than driverUpdate.
            ApiBase.driverCompleteRegistration(DriverInfos.create(firstName, lastName, gender, email, phoneNumber, address, city, country, postalCode, nationalId, driverLicenseId, carModel, carColor, carYear, plate, licenseId, experienceLength, bankAccountNumber), new ApiActionCallback(callback));
        }

        /**
         * Bypasses ApiBase: an ImageUpload gets the form URL, the view type's enum name, the id
         * and the caller's callback. The -1 message replacement done by the wrapper callbacks does
         * not apply here.
         */
        public static void sendImageForm(String id, ViewType type, ApiCallback callback) {
            if (isClient) {
                callback.fail(invalidOperation.getCode(), invalidOperation.getMessage());
                return;
            }

            // The host is read from the system property named by UPLOAD_ENDPOINT_SETTING on every
            // call, with a built-in default when the property is unset; the upload form path is
            // appended to it.
            ImageUpload uploader = new ImageUpload(System.getProperty(UPLOAD_ENDPOINT_SETTING, "https://api.rideapp.example") + "/image/upload_form", type.name(), id, callback);
            // No reference to the uploader is kept after start(), so this method cannot cancel or
            // observe the upload; results arrive only through the callback.
            uploader.start();
        }
    }

    /**
     * Adapts an ApiBase callback to ApiAction for calls whose reply body is not needed; the
     * ApiResult passed to success is ignored.
     */
    static class ApiActionCallback implements ApiBaseCallback<ApiResult> {
        /**
         * Set once by the constructor and never null-checked here, so a null action only fails
         * when a reply arrives.
         */
        private ApiAction apiAction;

        public ApiActionCallback(ApiAction apiAction) {
            this.apiAction = apiAction;
        }

        /**
         * Only the message changes for -1; the code is passed on unchanged, so callers can still
         * test for -1, and every other code keeps the message it came with.
         */
        @Override
        public void failure(int errorCode, String errorMessage) {
            // code -1 is reported with the stored connectivity error message
            String message = errorCode == -1 ? AppError.messages.get(AppError.INTERNET_ERROR) : errorMessage;
            apiAction.fail(errorCode, message);
        }

        @Override
        public void success(ApiResult result) {
            apiAction.success();
        }
    }

    /**
     * The typed counterpart: it applies the same -1 message rule and unwraps ApiResult to its
     * response before calling the caller's ApiCallback.
     */
    static class ApiResultCallback<T> implements ApiBaseCallback<ApiResult<T>> {
        private ApiCallback<T> apiCallback;

        public ApiResultCallback(ApiCallback<T> apiCallback) {
            this.apiCallback = apiCallback;
        }

        @Override
        public void failure(int errorCode, String errorMessage) {
            // code -1 is reported with the stored connectivity error message
            String message = errorCode == -1 ? AppError.messages.get(AppError.INTERNET_ERROR) : errorMessage;
            apiCallback.fail(errorCode, message);
        }

        @Override
        public void success(ApiResult<T> result) {
            // Only getResponse() reaches the caller; anything else the ApiResult carries is
            // dropped here.
            apiCallback.success(result.getResponse());
        }
    }

    /**
     * Has no role check, so both the passenger and driver apps can poll request status through
     * this method.
     */
    public static class Request {
        /**
         * Every success records a RequestStatus event with the raw status, then at most one
         * lifecycle event from the switch below. Nothing remembers the previous status, so polling
         * the same state again records the same events again.
         */
        public static void checkRequestStatus(int requestId, final ApiCallback<RequestStatus> callback) {
            ApiBase.requestCheckStatus(requestId, new ApiResultCallback<>(new ApiCallback<RequestStatus>() {
                @Override
                public void fail(int errorCode, String errorMessage) {
                    callback.fail(errorCode, errorMessage);
                }

                @Override
                public void success(RequestStatus rs) {
                    // The caller runs before any event is recorded, as in the other wrappers.
                    callback.success(rs);
                    application.trackEvent(AppEvent.Type.RequestStatus, rs.getStatus());

                    // map the status code to the matching request lifecycle event
                    switch (rs.getStatus()) {
                        // For example, status 5 records RequestStatus with 5 and then
                        // PassengerPickedUp. Statuses 6 and 7 both record RequestFinished, and a
                        // value such as 1 records only the RequestStatus event.
                        case 2:
                            application.trackEvent(AppEvent.Type.RequestStarted);
                            break;
                        case 3:
                            application.trackEvent(AppEvent.Type.RequestConfirmedByDriver);
                            break;
                        case 4:
                            application.trackEvent(AppEvent.Type.RequestConfirmedByPassenger);
                            break;
                        case 5:
                            application.trackEvent(AppEvent.Type.PassengerPickedUp);
                            break;
                        case 6:
                        case 7:
                            application.trackEvent(AppEvent.Type.RequestFinished);
                            break;
                        // Statuses not listed add nothing beyond the RequestStatus event already
                        // recorded above.
                        default:
                            break;
                    }
                }
            }));
        }
    }
}
