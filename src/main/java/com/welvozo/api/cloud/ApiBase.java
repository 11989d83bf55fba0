/*
 * Funnels every driver, passenger and general server call through one Retrofit-built proxy of
 * ApiContract. Each request gets an Authorization header, and its host is read from a system
 * property at request time. Each public static method hands its arguments and result type to
 * apiCall, which reads the caller's own method name from the stack. That name selects both the
 * proxy Method and a retry policy built from ApiContract annotations in the static initializer.
 * The call is invoked reflectively with a wrapper callback appended last; the wrapper re-sends on
 * network errors, may then hand the data to ApiFallback, and turns server results into success or
 * failure on the caller's callback.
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
import com.welvozo.core.WelvozoApplication;
import com.welvozo.core.interfaces.AppController;
import com.welvozo.core.service.AccountService;
import com.welvozo.core.AppError;
import com.welvozo.model.Idempotent;
import com.welvozo.model.Retryable;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.Endpoint;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;

/**
 * Holds only static state and static nested types, so every caller shares the same proxy, lookup
 * maps and call counter.
 */
public class ApiBase {

    /**
     * Default host, used whenever the CLOUD_ENDPOINT_SETTING system property is not set.
     */
    public static final String CLOUD_ENDPOINT = "https://api.cloud-service.example";
    /**
     * The setting that points the app at another host (e.g. a stand-in server on this machine).
     */
    public static final String CLOUD_ENDPOINT_SETTING = "welvozo.cloud_endpoint";
    /**
     * Header name that the request interceptor fills with the basic auth value on each outgoing
     * request.
     */
    public static final String AUTHORIZATION_HEADER = "Authorization";
    /**
     * Prefix for messages reported when Retrofit itself fails; the RetrofitError kind name
     * follows, e.g. "External Error: NETWORK" with code -1.
     */
    private static final String EXTERNAL_ERROR_HEADER = "External Error: ";
    /**
     * Shared application instance; in this class it is used for debug and error logging.
     */
    private static final AppController application = WelvozoApplication.getInstance();
    /**
     * Maps a method name to the proxy Method, filled once in the static block. It holds one entry
     * per name, so an overloaded name keeps whichever Method the loop saw last.
     */
    private static HashMap<String, Method> apiMethods = new HashMap<>();
    /**
     * Maps a method name to its endpoint path and retry policy. It only holds ApiContract methods
     * that carry an HTTP verb annotation with a non-empty path and also Idempotent or Retryable.
     */
    private static HashMap<String, ApiMethodInfo> apiMethodInformation = new HashMap<>();
    /**
     * Running count that gives each wrapper callback its own number for the debug log; both
     * wrapper constructors pre-increment it.
     */
    private static long apiCallIdentifier = 0;

    /**
     * Must be declared before the static block, because static initializers run in textual order
     * and the block reads this proxy's class.
     */
    private static final ApiContract api = new RestAdapter.Builder()
            .setEndpoint(new Endpoint() {
                // Read at each request, so the setting can change while the app runs.
                @Override
                public String getUrl() {
                    // Falls back to CLOUD_ENDPOINT when the system property is absent.
                    return System.getProperty(CLOUD_ENDPOINT_SETTING, CLOUD_ENDPOINT);
                }

                @Override
                public String getName() {
                    // The setting key doubles as the endpoint's name.
                    return CLOUD_ENDPOINT_SETTING;
                }
            })
            .setRequestInterceptor(new RequestInterceptor() {
                @Override
                public void intercept(RequestFacade request) {
                    // The header value is computed again on every request rather than once when
                    // the adapter is built.
                    request.addHeader(AUTHORIZATION_HEADER, AccountService.buildBasicAuthHeader());
                }
            })
            .build()
            .create(ApiContract.class);

    static {
        // Reads methods from the proxy's generated class, since these Method objects are the ones
        // later invoked on api. The list also contains Object's public methods, which are harmless
        // extra entries.
        for (Method method : api.getClass().getMethods()) {
            apiMethods.put(method.getName(), method);
        }

        // Builds the retry policy for each interface method; methods with no HTTP verb annotation
        // are skipped.
        for (Method method : ApiContract.class.getMethods()) {

            // Stays empty when no verb annotation is found, which makes the check below skip the
            // method.
            String value = "";

            // Checks GET, POST, PUT and DELETE in that order and takes the path of the first one
            // present.
            if (method.isAnnotationPresent(GET.class)) {
                value = method.getAnnotation(GET.class).value();
            } else if (method.isAnnotationPresent(POST.class)) {
                value = method.getAnnotation(POST.class).value();
            } else if (method.isAnnotationPresent(PUT.class)) {
                value = method.getAnnotation(PUT.class).value();
            } else if (method.isAnnotationPresent(DELETE.class)) {
                value = method.getAnnotation(DELETE.class).value();
            }

            if (value.isEmpty()) {
                continue;
            }

            // Idempotent wins over Retryable when both are present and gives zero retries and no
            // fallback. A method with neither annotation gets no entry, so calls to it fail with
            // -36865.
            if (method.isAnnotationPresent(Idempotent.class)) {
                apiMethodInformation.put(method.getName(), new ApiMethodInfo(value, 0, false));
            } else if (method.isAnnotationPresent(Retryable.class)) {
                Retryable retryable = method.getAnnotation(Retryable.class);
                // Retryable's attempts becomes the number of re-sends after the first send. Its
                // async flag becomes the critical flag, which enables ApiFallback once the
                // re-sends are spent.
                apiMethodInformation.put(method.getName(), new ApiMethodInfo(value, retryable.attempts(), retryable.async()));
            }
        }
    }

    /**
     * Common entry for every public method. Stack frame 1 is taken as the ApiContract method name,
     * so this must be called directly from a public method whose name matches an ApiContract
     * method exactly; calling it through a helper would look up the helper's name instead.
     * resultType is unused on the action path.
     */
    private static <T, V> void apiCall(ApiBaseCallback callback, T parameter, Class<V> resultType) {

        // The calling public method's name selects the ApiContract method to invoke
        String methodName = new Exception().getStackTrace()[1].getMethodName();

        // The callback's runtime class, not its declared type, chooses between the action and
        // result paths. A callback of neither class matches no branch and gets no call.
        if (callback instanceof Api.ApiActionCallback) {
            // A null parameter becomes an empty array, so once spread, the only argument passed is
            // the wrapper callback.
            apiCallInternal(methodName, callback, parameter == null ? new Object[0] : parameter);
        } else if (callback instanceof Api.ApiResultCallback) {
            apiCallWithResultInternal(methodName, callback, parameter == null ? new Object[0] : parameter, resultType);
        }
    }

    /**
     * Invokes an ApiContract method whose response has no typed body, after checking both lookup
     * maps. Errors before or during invoke reach callback directly; network and server outcomes
     * arrive later through ApiBaseActionCallback.
     */
    private static <T> void apiCallInternal(String methodName, final ApiBaseCallback<ApiResult> callback, final T parameter) {

        // An unknown name is reported with AppError -36864 and, unlike the next check, is not
        // logged.
        if (!apiMethods.containsKey(methodName)) {
            AppError internalError = AppError.fromCode(-36864);
            callback.failure(internalError.getCode(), internalError.getMessage());
            return;
        }

        final Method apiMethod = apiMethods.get(methodName);

        // This case is a name the proxy knows but that lacks an HTTP path or a retry annotation in
        // ApiContract.
        if (!apiMethodInformation.containsKey(methodName)) {

            AppError internalError = AppError.fromCode(-36865);
            callback.failure(internalError.getCode(), internalError.getMessage());

            application.logError(internalError);

            return;
        }

        try {

            final List<Object> parameters = new ArrayList<>();

            // An Object[] is spread in order as separate arguments, e.g. {serviceId, path} becomes
            // invoke(api, serviceId, path, wrapper). Any other value, including a boxed primitive,
            // is passed as one argument.
            if (parameter instanceof Object[]) {
                Collections.addAll(parameters, (Object[]) parameter);
            } else {
                parameters.add(parameter);
            }

            // The wrapper goes last, matching Retrofit's asynchronous method shape. It is added to
            // the same list the retry closure reads, so every retry sends the same arguments and
            // reports to this same wrapper, whose retry count keeps falling across attempts.
            parameters.add(new ApiBaseActionCallback<>(apiMethodInformation.get(methodName), callback, new IAttemptedAction<T>() {
                @Override
                public void attempt(ApiBaseActionCallback<T> apiCallback) {

                    try {
                        // If a retry cannot even be started, the call ends with -36866 and no
                        // further retry.
                        apiMethod.invoke(api, parameters.toArray());
                    } catch (Exception e) {
                        callback.failure(-36866, e.getMessage());
                        application.logError(e);
                    }
                }
            }, parameter));

            // First send. With a Callback argument, Retrofit queues the request, and this returns
            // without waiting for the response.
            apiMethod.invoke(api, parameters.toArray());

        } catch (Exception e) {
            // Catches errors from building the argument list or from invoke, such as arguments
            // that do not fit the interface method, and reports them with code -36866.
            callback.failure(-36866, e.getMessage());
            application.logError(e);
        }
    }

    /**
     * Same steps as apiCallInternal, except the wrapper also carries resultType so ApiFallback can
     * build a typed result if the re-sends run out.
     */
    private static <T, V> void apiCallWithResultInternal(String methodName, final ApiBaseCallback<ApiResult<V>> callback, final T parameter, final Class<V> resultType) {

        if (!apiMethods.containsKey(methodName)) {
            AppError internalError = AppError.fromCode(-36864);
            callback.failure(internalError.getCode(), internalError.getMessage());
            return;
        }

        final Method apiMethod = apiMethods.get(methodName);

        if (!apiMethodInformation.containsKey(methodName)) {

            AppError internalError = AppError.fromCode(-36865);
            callback.failure(internalError.getCode(), internalError.getMessage());

            application.logError(internalError);

            return;
        }

        try {

            final List<Object> parameters = new ArrayList<>();

            if (parameter instanceof Object[]) {
                Collections.addAll(parameters, (Object[]) parameter);
            } else {
                parameters.add(parameter);
            }

            // ApiBaseResultCallback takes the place of the action wrapper; argument order and
            // retry sharing work as in apiCallInternal.
            parameters.add(new ApiBaseResultCallback<>(apiMethodInformation.get(methodName), callback, new IAttemptedResult<T, V>() {
                @Override
                public void attempt(ApiBaseResultCallback<T, V> apiCallback) {

                    try {
                        apiMethod.invoke(api, parameters.toArray());
                    } catch (Exception e) {
                        callback.failure(-36866, e.getMessage());
                        application.logError(e);
                    }
                }
            }, parameter, resultType));

            // First send of the typed call; later attempts go through the closure above.
            apiMethod.invoke(api, parameters.toArray());

        } catch (Exception e) {
            callback.failure(-36866, e.getMessage());
            application.logError(e);
        }
    }

    // DRIVER API

    public static void driverCancelService(int serviceId, ApiBaseCallback<ApiResult> actionCallback) {
        // serviceId is boxed to an Integer here and unboxed again by Method.invoke; the null
        // resultType marks an action call.
        apiCall(actionCallback, serviceId, null);
    }

    public static void driverCheckNewServices(ApiBaseCallback<ApiResult<Service>> resultCallback) {
        // Passing null means the interface method receives only the wrapper callback.
        apiCall(resultCallback, null, Service.class);
    }

    public static void driverCheckRegistrationStatus(ApiBaseCallback<ApiResult<CheckRegistrationStatusResult>> resultCallback) {
        apiCall(resultCallback, null, CheckRegistrationStatusResult.class);
    }

    public static void driverCheckStatus(ApiBaseCallback<ApiResult<ClientStatus>> resultCallback) {
        apiCall(resultCallback, null, ClientStatus.class);
    }

    public static void driverCheckVersionUpdate(int appVersionCode, ApiBaseCallback<ApiResult<CheckUpdateResult>> resultCallback) {
        apiCall(resultCallback, appVersionCode, CheckUpdateResult.class);
    }

    public static void driverCompleteRegistration(DriverInfos completeRegistrationRequest, ApiBaseCallback<ApiResult> actionCallback) {
        apiCall(actionCallback, completeRegistrationRequest, null);
    }

    public static void driverCompleteService(int serviceId, Path path, ApiBaseCallback<ApiResult<ServiceSummary>> resultCallback) {
        // The array order must match the parameter order of the ApiContract method of the same
        // name, because the array is spread positionally.
        apiCall(resultCallback, new Object[]{serviceId, path}, ServiceSummary.class);
    }

    public static void driverConfirmService(int serviceId, ApiBaseCallback<ApiResult<PassengerDetail>> resultCallback) {
        apiCall(resultCallback, serviceId, PassengerDetail.class);
    }

    public static void driverGetFavoriteLocations(double timeStamp, ApiBaseCallback<ApiResult<FavoriteLocationHistory>> resultCallback) {
        // The double timestamp travels as one boxed Double argument.
        apiCall(resultCallback, timeStamp, FavoriteLocationHistory.class);
    }

    public static void driverGetFeedbackHistory(double timeStamp, ApiBaseCallback<ApiResult<FeedbackHistory>> resultCallback) {
        apiCall(resultCallback, timeStamp, FeedbackHistory.class);
    }

    public static void driverGetFeedbackResponse(int feedbackId, double timeStamp, double lastResponseId, boolean onlyUnread, ApiBaseCallback<ApiResult<FeedbackResponses>> resultCallback) {
        apiCall(resultCallback, new Object[]{feedbackId, timeStamp, lastResponseId, onlyUnread}, FeedbackResponses.class);
    }

    public static void driverGetHistoryOfServices(double timeStamp, ApiBaseCallback<ApiResult<ServiceHistory>> resultCallback) {
        apiCall(resultCallback, timeStamp, ServiceHistory.class);
    }

    public static void driverGetNearbyEntities(double latitude, double longitude, double bearing, ApiBaseCallback<ApiResult<NearbyEntities>> resultCallback) {
        apiCall(resultCallback, new Object[]{latitude, longitude, bearing}, NearbyEntities.class);
    }

    public static void driverGetNextPassengerMessage(int serviceId, int latestTime, ApiBaseCallback<ApiResult<Message>> resultCallback) {
        apiCall(resultCallback, new Object[]{serviceId, latestTime}, Message.class);
    }

    public static void driverGetPassengerDetails(int serviceId, ApiBaseCallback<ApiResult<PassengerDetail>> resultCallback) {
        apiCall(resultCallback, serviceId, PassengerDetail.class);
    }

    public static void driverGetPassengerMessages(int serviceId, ApiBaseCallback<ApiResult<Message[]>> resultCallback) {
        // An array class works as resultType; within this class resultType is only handed to
        // ApiFallback.
        apiCall(resultCallback, serviceId, Message[].class);
    }

    public static void driverGetPassengerTrack(int serviceId, ApiBaseCallback<ApiResult<Location>> resultCallback) {
        apiCall(resultCallback, serviceId, Location.class);
    }

    public static void driverGetProfile(ApiBaseCallback<ApiResult<Profile>> resultCallback) {
        apiCall(resultCallback, null, Profile.class);
    }

    public static void driverGetRequestDetails(long requestId, ApiBaseCallback<ApiResult<ServiceHistory.Request>> resultCallback) {
        // requestId is boxed to a Long, so the matching interface parameter must accept a long for
        // invoke to succeed.
        apiCall(resultCallback, requestId, ServiceHistory.Request.class);
    }

    public static void driverGoOffline(Location location, ApiBaseCallback<ApiResult> actionCallback) {
        apiCall(actionCallback, location, null);
    }

    public static void driverGoOnline(Location location, ApiBaseCallback<ApiResult<ServerTime>> resultCallback) {
        apiCall(resultCallback, location, ServerTime.class);
    }

    public static void driverPickupPassenger(int serviceId, ApiBaseCallback<ApiResult> actionCallback) {
        apiCall(actionCallback, serviceId, null);
    }

    public static void driverRegisterPhone(RegistrationRequest registrationRequest, ApiBaseCallback<ApiResult> actionCallback) {
        apiCall(actionCallback, registrationRequest, null);
    }

    public static void driverRemoveFavoriteLocation(int favoriteLocationId, ApiBaseCallback<ApiResult> actionCallback) {
        apiCall(actionCallback, favoriteLocationId, null);
    }

    public static void driverSendFavoriteLocation(FavoriteLocation favoriteLocationRequest, ApiBaseCallback<ApiResult<FavoriteLocationResult>> resultCallback) {
        apiCall(resultCallback, favoriteLocationRequest, FavoriteLocationResult.class);
    }

    public static void driverSendFeedback(Feedback sendFeedbackRequest, ApiBaseCallback<ApiResult<SendFeedbackResult>> resultCallback) {
        apiCall(resultCallback, sendFeedbackRequest, SendFeedbackResult.class);
    }

    public static void driverSendMessage(int serviceId, Message message, ApiBaseCallback<ApiResult<MessageResult>> resultCallback) {
        apiCall(resultCallback, new Object[]{serviceId, message}, MessageResult.class);
    }

    public static void driverSendRawTrack(Track driverTrackRequest, ApiBaseCallback<ApiResult> actionCallback) {
        apiCall(actionCallback, driverTrackRequest, null);
    }

    public static void driverSendRequestTrack(int serviceId, Track driverTrackRequest, ApiBaseCallback<ApiResult> actionCallback) {
        apiCall(actionCallback, new Object[]{serviceId, driverTrackRequest}, null);
    }

    public static void driverSendReview(int serviceId, Review review, ApiBaseCallback<ApiResult<ReviewResult>> resultCallback) {
        apiCall(resultCallback, new Object[]{serviceId, review}, ReviewResult.class);
    }

    public static void driverUpdate(DriverInfos updateDriverRequest, ApiBaseCallback<ApiResult> actionCallback) {
        apiCall(actionCallback, updateDriverRequest, null);
    }

    public static void driverUpdateFavoriteLocation(int favoriteLocationId, FavoriteLocation favoriteLocationRequest, ApiBaseCallback<ApiResult> actionCallback) {
        apiCall(actionCallback, new Object[]{favoriteLocationId, favoriteLocationRequest}, null);
    }

    public static void driverUpdateLocation(Location driverUpdateLocationRequest, ApiBaseCallback<ApiResult> actionCallback) {
        apiCall(actionCallback, driverUpdateLocationRequest, null);
    }

    public static void driverUpdatePhone(RegistrationRequest registrationRequest, ApiBaseCallback<ApiResult> actionCallback) {
        apiCall(actionCallback, registrationRequest, null);
    }

    public static void driverVerifyPhone(VerificationRequest verificationRequest, ApiBaseCallback<ApiResult<VerificationResult>> resultCallback) {
        apiCall(resultCallback, verificationRequest, VerificationResult.class);
    }

    public static void driverVerifyUpdatedPhone(VerificationRequest verificationRequest, ApiBaseCallback<ApiResult<VerificationResult>> resultCallback) {
        apiCall(resultCallback, verificationRequest, VerificationResult.class);
    }

    // PASSENGER API

    public static void passengerCancelService(int serviceId, ApiBaseCallback<ApiResult> actionCallback) {
        // Passenger entry points follow the same route as the driver ones. The method's own name,
        // not the section it sits in, selects the interface call, so each name must exist in
        // ApiContract.
        apiCall(actionCallback, serviceId, null);
    }

    public static void passengerChargeAccount(ChargeRequest paymentRequest, ApiBaseCallback<ApiResult<ChargeResponse>> resultCallback) {
        apiCall(resultCallback, paymentRequest, ChargeResponse.class);
    }

    public static void passengerCheckAssignedDriver(int serviceId, ApiBaseCallback<ApiResult<AssignedDriver>> resultCallback) {
        apiCall(resultCallback, serviceId, AssignedDriver.class);
    }

    public static void passengerCheckNewNotifications(double timeStamp, int lastNotificationId, boolean onlyUnread, ApiBaseCallback<ApiResult<Notifications>> resultCallback) {
        // Three values plus the wrapper make four arguments to the interface method.
        apiCall(resultCallback, new Object[]{timeStamp, lastNotificationId, onlyUnread}, Notifications.class);
    }

    public static void passengerCheckNextNotification(double timeStamp, int lastNotificationId, boolean onlyUnread, ApiBaseCallback<ApiResult<Notifications.CheckNewNotificationsResultItem>> resultCallback) {
        apiCall(resultCallback, new Object[]{timeStamp, lastNotificationId, onlyUnread}, Notifications.CheckNewNotificationsResultItem.class);
    }

    public static void passengerCheckRequestCompletion(int serviceId, ApiBaseCallback<ApiResult<ServiceSummary>> resultCallback) {
        apiCall(resultCallback, serviceId, ServiceSummary.class);
    }

    public static void passengerCheckStatus(ApiBaseCallback<ApiResult<ClientStatus>> resultCallback) {
        apiCall(resultCallback, null, ClientStatus.class);
    }

    public static void passengerCheckVersionUpdate(int appVersionCode, ApiBaseCallback<ApiResult<CheckUpdateResult>> resultCallback) {
        apiCall(resultCallback, appVersionCode, CheckUpdateResult.class);
    }

    public static void passengerCompleteRegistration(RegistrationInfo completeRegistrationRequest, ApiBaseCallback<ApiResult> actionCallback) {
        apiCall(actionCallback, completeRegistrationRequest, null);
    }

    public static void passengerConfirmService(int serviceId, ApiBaseCallback<ApiResult> actionCallback) {
        apiCall(actionCallback, serviceId, null);
    }

    public static void passengerGetFavoriteLocations(double timeStamp, ApiBaseCallback<ApiResult<FavoriteLocationHistory>> resultCallback) {
        apiCall(resultCallback, timeStamp, FavoriteLocationHistory.class);
    }

    public static void passengerGetFeedbackHistory(double timeStamp, ApiBaseCallback<ApiResult<FeedbackHistory>> resultCallback) {
        apiCall(resultCallback, timeStamp, FeedbackHistory.class);
    }

    public static void passengerGetFeedbackResponse(int feedbackId, double timeStamp, double lastResponseId, boolean onlyUnread, ApiBaseCallback<ApiResult<FeedbackResponses>> resultCallback) {
        apiCall(resultCallback, new Object[]{feedbackId, timeStamp, lastResponseId, onlyUnread}, FeedbackResponses.class);
    }

    public static void passengerGetHistoryOfServices(double timeStamp, ApiBaseCallback<ApiResult<ServiceHistory>> resultCallback) {
        apiCall(resultCallback, timeStamp, ServiceHistory.class);
    }

    public static void passengerGetNearbyEntities(double latitude, double longitude, double bearing, ApiBaseCallback<ApiResult<NearbyEntities>> resultCallback) {
        apiCall(resultCallback, new Object[]{latitude, longitude, bearing}, NearbyEntities.class);
    }

    public static void passengerGetPaymentHistory(double timeStamp, int lastPaymentId, ApiBaseCallback<ApiResult<PaymentHistories>> resultCallback) {
        // Two values are spread, so the interface method receives timeStamp, lastPaymentId and
        // then the wrapper.
        apiCall(resultCallback, new Object[]{timeStamp, lastPaymentId}, PaymentHistories.class);
    }

    public static void passengerGetProfile(ApiBaseCallback<ApiResult<Profile>> resultCallback) {
        apiCall(resultCallback, null, Profile.class);
    }

    public static void passengerGetRequestDetails(long requestId, ApiBaseCallback<ApiResult<ServiceHistory.Request>> resultCallback) {
        apiCall(resultCallback, requestId, ServiceHistory.Request.class);
    }

    public static void passengerMarkNotificationAsRead(int notificationId, ApiBaseCallback<ApiResult> actionCallback) {
        apiCall(actionCallback, notificationId, null);
    }

    public static void passengerOrderService(ServiceRequest orderServiceRequest, ApiBaseCallback<ApiResult<ServiceResponse>> resultCallback) {
        // The request object is passed as one argument, not spread, because it is not an Object[].
        apiCall(resultCallback, orderServiceRequest, ServiceResponse.class);
    }

    public static void passengerRegisterPhone(RegistrationRequest registrationRequest, ApiBaseCallback<ApiResult> actionCallback) {
        apiCall(actionCallback, registrationRequest, null);
    }

    public static void passengerRemoveFavoriteLocation(int favoriteLocationId, ApiBaseCallback<ApiResult> actionCallback) {
        apiCall(actionCallback, favoriteLocationId, null);
    }

    public static void passengerSendFavoriteLocation(FavoriteLocation favoriteLocationRequest, ApiBaseCallback<ApiResult<FavoriteLocationResult>> resultCallback) {
        apiCall(resultCallback, favoriteLocationRequest, FavoriteLocationResult.class);
    }

    public static void passengerSendFeedback(Feedback sendFeedbackRequest, ApiBaseCallback<ApiResult<SendFeedbackResult>> resultCallback) {
        apiCall(resultCallback, sendFeedbackRequest, SendFeedbackResult.class);
    }

    public static void passengerSendRawTrack(Track passengerTrackRequest, ApiBaseCallback<ApiResult> actionCallback) {
        apiCall(actionCallback, passengerTrackRequest, null);
    }

    public static void passengerSendRequestTrack(int serviceId, Track passengerTrackRequest, ApiBaseCallback<ApiResult> actionCallback) {
        apiCall(actionCallback, new Object[]{serviceId, passengerTrackRequest}, null);
    }

    public static void passengerSendReview(int serviceId, Review review, ApiBaseCallback<ApiResult<ReviewResult>> resultCallback) {
        apiCall(resultCallback, new Object[]{serviceId, review}, ReviewResult.class);
    }

    public static void passengerUpdateFavoriteLocation(int favoriteLocationId, FavoriteLocation favoriteLocationRequest, ApiBaseCallback<ApiResult> actionCallback) {
        apiCall(actionCallback, new Object[]{favoriteLocationId, favoriteLocationRequest}, null);
    }

    public static void passengerUpdatePhone(RegistrationRequest registrationRequest, ApiBaseCallback<ApiResult> actionCallback) {
        apiCall(actionCallback, registrationRequest, null);
    }

    public static void passengerUpdateProfile(RegistrationInfo completeRegistrationRequest, ApiBaseCallback<ApiResult> actionCallback) {
        apiCall(actionCallback, completeRegistrationRequest, null);
    }

    public static void passengerVerifyPhone(VerificationRequest verificationRequest, ApiBaseCallback<ApiResult<VerificationResult>> resultCallback) {
        apiCall(resultCallback, verificationRequest, VerificationResult.class);
    }

    public static void passengerVerifyUpdatedPhone(VerificationRequest verificationRequest, ApiBaseCallback<ApiResult<VerificationResult>> resultCallback) {
        apiCall(resultCallback, verificationRequest, VerificationResult.class);
    }

    // GENERAL API

    public static void requestCheckStatus(int serviceId, ApiBaseCallback<ApiResult<RequestStatus>> resultCallback) {
        // General calls take the same route; only the method name tells them apart.
        apiCall(resultCallback, serviceId, RequestStatus.class);
    }

    public static void userSendFeedback(UserFeedback sendWelvozoFeedbackRequest, ApiBaseCallback<ApiResult<SendFeedbackResult>> resultCallback) {
        // Shares SendFeedbackResult as its result type with the driver and passenger feedback
        // calls, but selects its own interface method by name.
        apiCall(resultCallback, sendWelvozoFeedbackRequest, SendFeedbackResult.class);
    }

    /**
     * Closure handed to an action wrapper so it can send its own request again. The wrapper passes
     * itself in, but the closure in apiCallInternal reuses the argument list, which already holds
     * that wrapper.
     */
    interface IAttemptedAction<T> {
        void attempt(ApiBaseActionCallback<T> apiCallback);
    }

    /**
     * Typed counterpart of IAttemptedAction, used by ApiBaseResultCallback.
     */
    interface IAttemptedResult<T, V> {
        void attempt(ApiBaseResultCallback<T, V> apiCallback);
    }

    /**
     * Retrofit callback for one logical action call across all its retries. It counts down
     * re-sends on network errors, may forward to ApiFallback, and maps the server's ApiResult to
     * success or failure on the caller's callback.
     */
    static class ApiBaseActionCallback<T> implements Callback<ApiResult> {

        /**
         * Fixed at construction, so every debug line of one call, including its retries and
         * fallback, shows the same number.
         */
        private final long apiCallIdentifier;

        private IAttemptedAction<T> attemptedAction;
        private ApiBaseCallback<ApiResult> apiBaseCallback;
        private ApiMethodInfo apiMethodInfo;
        /**
         * Stays fixed while currentRetryRound counts down to zero; their difference is the retry
         * number shown in the log.
         */
        private int totalRetryRounds;
        /**
         * Starts equal to totalRetryRounds and drops by one before each re-send.
         */
        private int currentRetryRound;
        private T apiCallParameter;

        public ApiBaseActionCallback(ApiMethodInfo apiMethodInfo, ApiBaseCallback<ApiResult> apiBaseCallback, IAttemptedAction<T> attemptedAction, T apiCallParameter) {

            // Pre-increment means the first wrapper created gets number 1.
            this.apiCallIdentifier = ++ApiBase.apiCallIdentifier;
            this.totalRetryRounds = apiMethodInfo.getRetryRounds();
            this.currentRetryRound = this.totalRetryRounds;
            this.attemptedAction = attemptedAction;
            this.apiBaseCallback = apiBaseCallback;
            this.apiMethodInfo = apiMethodInfo;
            this.apiCallParameter = apiCallParameter;

            // %010X prints the number as ten upper-case hex digits, e.g. 26 becomes 000000001A.
            application.logDebug(String.format("API CALL %010X: %s INVOKE", this.apiCallIdentifier, this.apiMethodInfo.getEndPoint()));
        }

        @Override
        public void failure(RetrofitError error) {

            // Every failure is logged, including those that are then retried.
            application.logError(error);

            // Only network errors are retried or sent to the fallback; HTTP, conversion and other
            // kinds fail at once.
            if (error.getKind() == RetrofitError.Kind.NETWORK) {

                // Example: with Retryable attempts 2, the first and second network failures
                // trigger retries 1 and 2. The third failure finds the count at 0 and goes to the
                // fallback or to failure.
                if (this.currentRetryRound > 0) {

                    // Decrementing before the re-send keeps the count right even if the retry's
                    // outcome arrives before attempt returns.
                    this.currentRetryRound -= 1;

                    // The logged number is total minus remaining, e.g. a total of 3 with 2
                    // remaining after the decrement prints 00001.
                    application.logDebug(String.format("API CALL %010X: %s RETRY %05d", this.apiCallIdentifier, this.apiMethodInfo.getEndPoint(), this.totalRetryRounds - this.currentRetryRound));
                    // Re-sends through the closure; its outcome comes back to this same object.
                    this.attemptedAction.attempt(this);

                } else if (this.apiMethodInfo.isCritical()) {

                    // Reached only after all re-sends are spent, or at once for a critical method
                    // with zero re-sends.
                    application.logDebug(String.format("API CALL %010X: %s FALLBACK", this.apiCallIdentifier, this.apiMethodInfo.getEndPoint()));
                    // The parameter goes to the fallback as it was given: the Object[] for calls
                    // with several arguments, the empty array for calls with none. The null type
                    // marks that no typed result is expected.
                    ApiFallback.sendData(this.apiMethodInfo.getEndPoint(), this.apiCallParameter, this.apiBaseCallback, null);

                } else {
                    // Code -1 marks a transport-level failure, as opposed to a server error code
                    // from ApiResult.
                    this.apiBaseCallback.failure(-1, EXTERNAL_ERROR_HEADER + error.getKind().name());
                }
            } else {
                // Non-network kinds skip the retry budget entirely, whatever the method's policy.
                this.apiBaseCallback.failure(-1, EXTERNAL_ERROR_HEADER + error.getKind().name());
            }
        }

        @Override
        public void success(ApiResult result, Response response) {
            // A response that arrived and converted still fails if the server flags it
            // unsuccessful, and the server's own code and message are passed on.
            if (result.isSuccessful()) {
                this.apiBaseCallback.success(result);
            } else {
                this.apiBaseCallback.failure(result.getErrorCode(), result.getErrorMessage());
            }
        }
    }

    /**
     * Same retry and fallback logic as ApiBaseActionCallback, for calls whose ApiResult carries a
     * typed body.
     */
    static class ApiBaseResultCallback<T, V> implements Callback<ApiResult<V>> {

        private final long apiCallIdentifier;

        private IAttemptedResult<T, V> attemptedResult;
        private ApiBaseCallback<ApiResult<V>> apiBaseCallback;
        private ApiMethodInfo apiMethodInfo;
        private int totalRetryRounds;
        private int currentRetryRound;
        private T apiCallParameter;
        /**
         * Kept so ApiFallback can produce a result of the expected type once the re-sends are
         * spent.
         */
        private Class<V> resultType;

        public ApiBaseResultCallback(ApiMethodInfo apiMethodInfo, ApiBaseCallback<ApiResult<V>> apiBaseCallback, IAttemptedResult<T, V> attemptedResult, T apiCallParameter, Class<V> resultType) {

            // Draws from the same counter as the action wrapper, so both kinds of call share one
            // numbering in the log.
            this.apiCallIdentifier = ++ApiBase.apiCallIdentifier;
            this.totalRetryRounds = apiMethodInfo.getRetryRounds();
            this.currentRetryRound = this.totalRetryRounds;
            this.attemptedResult = attemptedResult;
            this.apiBaseCallback = apiBaseCallback;
            this.apiMethodInfo = apiMethodInfo;
            this.apiCallParameter = apiCallParameter;
            this.resultType = resultType;

            // Logged once per logical call; retries log RETRY lines under the same number instead.
            application.logDebug(String.format("API CALL %010X: %s INVOKE", this.apiCallIdentifier, this.apiMethodInfo.getEndPoint()));
        }

        @Override
        public void failure(RetrofitError error) {

            application.logError(error);

            // As in the action wrapper, only network errors may lead to a retry or the fallback.
            if (error.getKind() == RetrofitError.Kind.NETWORK) {

                if (this.currentRetryRound > 0) {

                    this.currentRetryRound -= 1;

                    application.logDebug(String.format("API CALL %010X: %s RETRY %05d", this.apiCallIdentifier, this.apiMethodInfo.getEndPoint(), this.totalRetryRounds - this.currentRetryRound));
                    // Re-sends the typed call; retry numbering works as in the action wrapper.
                    this.attemptedResult.attempt(this);

                } else if (this.apiMethodInfo.isCritical()) {

                    application.logDebug(String.format("API CALL %010X: %s FALLBACK", this.apiCallIdentifier, this.apiMethodInfo.getEndPoint()));
                    // Unlike the action wrapper, this passes resultType so the fallback can
                    // deliver a typed result.
                    ApiFallback.sendData(this.apiMethodInfo.getEndPoint(), this.apiCallParameter, this.apiBaseCallback, this.resultType);

                } else {
                    this.apiBaseCallback.failure(-1, EXTERNAL_ERROR_HEADER + error.getKind().name());
                }
            } else {
                // HTTP, conversion and other non-network kinds fail immediately with code -1.
                this.apiBaseCallback.failure(-1, EXTERNAL_ERROR_HEADER + error.getKind().name());
            }
        }

        @Override
        public void success(ApiResult<V> result, Response response) {
            // The caller's success sees only results the server marked successful; the rest go to
            // failure with the server's code.
            if (result.isSuccessful()) {
                this.apiBaseCallback.success(result);
            } else {
                this.apiBaseCallback.failure(result.getErrorCode(), result.getErrorMessage());
            }
        }
    }

    /**
     * Per-method policy read from ApiContract annotations: the endpoint path, how many re-sends to
     * allow on network errors, and whether to fall back once they are used up.
     */
    static class ApiMethodInfo {

        /**
         * Relative path from the HTTP verb annotation, used in log lines and as the fallback
         * target.
         */
        private String endPoint;
        /**
         * Re-sends allowed after the first send; 0 for Idempotent methods.
         */
        private int retryRounds;
        /**
         * Set from Retryable's async flag; always false for Idempotent methods.
         */
        private boolean critical;

        public ApiMethodInfo(String endPoint, int retryRounds, boolean critical) {
            this.endPoint = endPoint;
            this.retryRounds = retryRounds;
            this.critical = critical;
        }

        public String getEndPoint() {
            return endPoint;
        }

        public int getRetryRounds() {
            return retryRounds;
        }

        public boolean isCritical() {
            return critical;
        }
    }
}
