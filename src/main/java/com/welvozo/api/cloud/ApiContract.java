/*
 * Declares the cloud service's HTTP endpoints as a Retrofit interface, and Retrofit builds the
 * implementation at runtime. It fills each {placeholder} from the matching @Path argument, appends
 * @Query arguments to the URL and serializes @Body objects with its converter. Every method
 * returns void and delivers the parsed ApiResult, or an error, through its trailing Callback, so
 * none of them blocks the caller. The methods form passenger, driver and shared groups, and
 * several reach the same /request/{request_id} paths from either role. Every method carries
 * @Retryable except the two nearby_entities lookups, which carry @Idempotent instead.
 */
package com.welvozo.api.cloud;

import com.welvozo.model.Retryable;
import com.welvozo.model.Idempotent;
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

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The interface describing all APIs supported by the cloud service.
 */
public interface ApiContract {
    // ****************************** Passenger APIs ***********************************
    /**************************************************************************************************************
     * Basic Information APIs
     *************************************************************************************************************/

    @POST("/passenger/register_phone")
    @Retryable
    void passengerRegisterPhone(@Body RegistrationRequest request, Callback<ApiResult> callback);

    /**
     * Takes the same RegistrationRequest body as the register call but posts it to
     * /passenger/update_phone; the reply is a raw ApiResult with no declared payload type.
     */
    @POST("/passenger/update_phone")
    @Retryable
    void passengerUpdatePhone(@Body RegistrationRequest request, Callback<ApiResult> callback);

    /**
     * PUT with a VerificationRequest body; unlike the two phone posts above, its reply is typed as
     * ApiResult<VerificationResult>.
     */
    @PUT("/passenger/verify_phone")
    @Retryable
    void passengerVerifyPhone(@Body VerificationRequest request, Callback<ApiResult<VerificationResult>> callback);

    /**
     * Same body and result types as verify_phone, sent to verify_updated_phone instead.
     */
    @PUT("/passenger/verify_updated_phone")
    @Retryable
    void passengerVerifyUpdatedPhone(@Body VerificationRequest request, Callback<ApiResult<VerificationResult>> callback);

    /**
     * Sends RegistrationInfo, the same body type passengerUpdateProfile uses, so a change to that
     * class affects both calls.
     */
    @PUT("/passenger/complete_registration")
    @Retryable
    void passengerCompleteRegistration(@Body RegistrationInfo info, Callback<ApiResult> callback);

    /**
     * Only the path differs from complete_registration; the body type and untyped reply are the
     * same.
     */
    @PUT("/passenger/update")
    @Retryable
    void passengerUpdateProfile(@Body RegistrationInfo info, Callback<ApiResult> callback);

    /**
     * No arguments besides the callback, so Retrofit issues GET /passenger/status with no query
     * string.
     */
    @GET("/passenger/status")
    @Retryable
    void passengerCheckStatus(Callback<ApiResult<ClientStatus>> callback);

    /**
     * The reply is typed as Profile, the same class driverGetProfile uses.
     */
    @GET("/passenger/profile")
    @Retryable
    void passengerGetProfile(Callback<ApiResult<Profile>> callback);

    /**
     * The double goes out in Java's string form, so a timeStamp of 0 is sent as TimeStamp=0.0 and
     * 1500000000 as TimeStamp=1.5E9.
     */
    @GET("/passenger/requests_history")
    @Retryable
    void passengerGetHistoryOfServices(@Query("TimeStamp") double timeStamp, Callback<ApiResult<ServiceHistory>> callback);

    /**
     * request_id is a long here, while most request paths take an int; a value of 42 gives GET
     * /request/42/details, the same URL that driverGetRequestDetails builds.
     */
    @GET("/request/{request_id}/details")
    @Retryable
    void passengerGetRequestDetails(@Path("request_id") long request_id, Callback<ApiResult<ServiceHistory.Request>> callback);

    /**
     * PUT with a ChargeRequest body; the reply is typed as ChargeResponse.
     */
    @PUT("/passenger/charge_account")
    @Retryable
    void passengerChargeAccount(@Body ChargeRequest request, Callback<ApiResult<ChargeResponse>> callback);

    /**************************************************************************************************************
     * Request APIs
     *************************************************************************************************************/

    @POST("/passenger/order_new_request")
    @Retryable
    void passengerOrderService(@Body ServiceRequest request, Callback<ApiResult<ServiceResponse>> callback);

    /**
     * A requestId of 42 gives PUT /request/42/cancel_by_passenger with no body and an untyped
     * reply.
     */
    @PUT("/request/{request_id}/cancel_by_passenger")
    @Retryable
    void passengerCancelService(@Path("request_id") int requestId, Callback<ApiResult> callback);

    /**
     * Same path shape as cancel, ending in confirm_by_passenger; there is no body and the reply is
     * untyped.
     */
    @PUT("/request/{request_id}/confirm_by_passenger")
    @Retryable
    void passengerConfirmService(@Path("request_id") int requestId, Callback<ApiResult> callback);

    /**
     * The reply is typed as ServiceSummary, the same type driverCompleteService returns.
     */
    @GET("/request/{request_id}/check_completion")
    @Retryable
    void passengerCheckRequestCompletion(@Path("request_id") int requestId, Callback<ApiResult<ServiceSummary>> callback);

    /**
     * The reply is typed as AssignedDriver for the request named in the path.
     */
    @GET("/request/{request_id}/check_assigned_driver")
    @Retryable
    void passengerCheckAssignedDriver(@Path("request_id") int requestId, Callback<ApiResult<AssignedDriver>> callback);

    /**************************************************************************************************************
     * Track and Reviews APIs
     *************************************************************************************************************/
    @POST("/passenger/send_raw_track")
    @Retryable
    void passengerSendRawTrack(@Body Track track, Callback<ApiResult> callback);

    /**
     * Takes the same Track body as send_raw_track but is bound to a request, so a requestId of 42
     * posts to /request/42/send_passenger_track.
     */
    @POST("/request/{request_id}/send_passenger_track")
    @Retryable
    void passengerSendRequestTrack(@Path("request_id") int requestId, @Body Track track, Callback<ApiResult> callback);

    /**
     * Posts a Review for the request; the reply is typed as ReviewResult, as in driverSendReview.
     */
    @POST("/request/{request_id}/send_passenger_review")
    @Retryable
    void passengerSendReview(@Path("request_id") int requestId, @Body Review review, Callback<ApiResult<ReviewResult>> callback);

    /**************************************************************************************************************
     * Notifications APIs
     *************************************************************************************************************/

    @PUT("/passenger/mark_notification_as_read/{notificationId}")
    @Retryable
    void passengerMarkNotificationAsRead(@Path("notificationId") int notificationId, Callback<ApiResult> callback);

    /**************************************************************************************************************
     * Feedback APIs
     *************************************************************************************************************/

    @POST("/passenger/send_feedback")
    @Retryable
    void passengerSendFeedback(@Body Feedback feedback, Callback<ApiResult<SendFeedbackResult>> callback);

    /**
     * The TimeStamp query value is written the same way as in the other history calls.
     */
    @GET("/passenger/feedback_history")
    @Retryable
    void passengerGetFeedbackHistory(@Query("TimeStamp") double timeStamp,
                                     Callback<ApiResult<FeedbackHistory>> callback);

    /**
     * Combines a path id with three query values: feedbackId 7, timeStamp 0, lastResponseId 0 and
     * onlyUnRead true request
     * /passenger/feedback_responses/7?TimeStamp=0.0&LastResponseId=0.0&OnlyUnread=true.
     */
    @GET("/passenger/feedback_responses/{feedbackId}")
    @Retryable
    void passengerGetFeedbackResponse(@Path("feedbackId") int feedbackId,
                                      @Query("TimeStamp") double timeStamp,
                                      @Query("LastResponseId") double lastResponseId,
                                      @Query("OnlyUnread") boolean onlyUnRead,
                                      Callback<ApiResult<FeedbackResponses>> callback);

    /**************************************************************************************************************
     * Misc APIs
     *************************************************************************************************************/
    @GET("/passenger/check_update")
    @Retryable
    void passengerCheckVersionUpdate(@Query("AppVersionCode") int appVersionCode,
                                     Callback<ApiResult<CheckUpdateResult>> callback);

    @Idempotent
    @GET("/passenger/nearby_entities")
    void passengerGetNearbyEntities(@Query("Latitude") double latitude,
                                    @Query("Longitude") double longitude,
                                    @Query("Bearing") double bearing,
                                    Callback<ApiResult<NearbyEntities>> callback);


    /**************************************************************************************************************
     * Notifications APIs
     *************************************************************************************************************/
    @GET("/passenger/check_new_notifications")
    @Retryable
    void passengerCheckNewNotifications(@Query("TimeStamp") double timeStamp,
                                        @Query("LastNotificationId") int lastNotificationId,
                                        @Query("OnlyUnread") boolean onlyUnread,
                                        Callback<ApiResult<Notifications>> callback);

    /**
     * Takes the same three query values as check_new_notifications but expects one
     * CheckNewNotificationsResultItem rather than a whole Notifications object.
     */
    @GET("/passenger/check_next_notification")
    @Retryable
    void passengerCheckNextNotification(@Query("TimeStamp") double timeStamp,
                                        @Query("LastNotificationId") int lastNotificationId,
                                        @Query("OnlyUnread") boolean onlyUnread,
                                        Callback<ApiResult<Notifications.CheckNewNotificationsResultItem>> callback);

    /**************************************************************************************************************
     * Misc APIs
     *************************************************************************************************************/
    @POST("/passenger/send_anonymous_feedback")
    @Retryable
    void userSendFeedback(@Body UserFeedback userFeedback,
                          Callback<ApiResult<SendFeedbackResult>> callback);

    /**************************************************************************************************************
     * Payment History APIs
     *************************************************************************************************************/
    @GET("/passenger/payment_history")
    @Retryable
    void passengerGetPaymentHistory(@Query("TimeStamp") double timeStamp, @Query("LastPaymentId") double lastPaymentId,
                                    Callback<ApiResult<PaymentHistories>> callback);

    /**************************************************************************************************************
     * Different Services Favorite Locations
     *************************************************************************************************************/

    @GET("/passenger/check_favorite_locations")
    @Retryable
    void passengerGetFavoriteLocations(@Query("TimeStamp") double timeStamp, Callback<ApiResult<FavoriteLocationHistory>> callback);

    /**
     * Among the three passenger favorite-location writes, only this create call has a typed reply,
     * FavoriteLocationResult.
     */
    @POST("/passenger/send_favorite_location")
    @Retryable
    void passengerSendFavoriteLocation(@Body FavoriteLocation location, Callback<ApiResult<FavoriteLocationResult>> callback);

    /**
     * A favoriteLocationId of 5 gives PUT /passenger/update_favorite_location/5 with the
     * FavoriteLocation as the body.
     */
    @PUT("/passenger/update_favorite_location/{favoriteLocationId}")
    @Retryable
    void passengerUpdateFavoriteLocation(@Path("favoriteLocationId") int favoriteLocationId, @Body FavoriteLocation location, Callback<ApiResult> callback);

    @DELETE("/passenger/remove_favorite_location/{favorite_location_id}")
    @Retryable
    void passengerRemoveFavoriteLocation(@Path("favorite_location_id") int favoriteLocationId, Callback<ApiResult> callback);

    // ****************************** Driver APIs ***********************************
    /**************************************************************************************************************
     * Basic Information APIs
     *************************************************************************************************************/

    @POST("/driver/register_phone")
    @Retryable
    void driverRegisterPhone(@Body RegistrationRequest request, Callback<ApiResult> callback);

    /**
     * Same VerificationRequest body and VerificationResult reply as the passenger verify call,
     * under /driver.
     */
    @PUT("/driver/verify_phone")
    @Retryable
    void driverVerifyPhone(@Body VerificationRequest request, Callback<ApiResult<VerificationResult>> callback);

    /**
     * Driver counterpart of verify_updated_phone, with the same body and result types.
     */
    @PUT("/driver/verify_updated_phone")
    @Retryable
    void driverVerifyUpdatedPhone(@Body VerificationRequest request, Callback<ApiResult<VerificationResult>> callback);

    /**
     * Sends a DriverInfos body, shared with driverUpdate, where the passenger calls send
     * RegistrationInfo.
     */
    @PUT("/driver/complete_registration")
    @Retryable
    void driverCompleteRegistration(@Body DriverInfos infos, Callback<ApiResult> callback);

    /**
     * Only the path differs from driverCompleteRegistration.
     */
    @PUT("/driver/update")
    @Retryable
    void driverUpdate(@Body DriverInfos infos, Callback<ApiResult> callback);

    /**
     * The reply uses the same ClientStatus type as passengerCheckStatus.
     */
    @GET("/driver/status")
    @Retryable
    void driverCheckStatus(Callback<ApiResult<ClientStatus>> callback);

    /**
     * Posts a RegistrationRequest to /driver/update_phone, mirroring passengerUpdatePhone.
     */
    @POST("/driver/update_phone")
    @Retryable
    void driverUpdatePhone(@Body RegistrationRequest request, Callback<ApiResult> callback);

    /**
     * A driver-only lookup with no passenger counterpart; the reply is typed as
     * CheckRegistrationStatusResult.
     */
    @GET("/driver/registration_status")
    @Retryable
    void driverCheckRegistrationStatus(Callback<ApiResult<CheckRegistrationStatusResult>> callback);

    /**
     * Same Profile reply type as the passenger profile call.
     */
    @GET("/driver/profile")
    @Retryable
    void driverGetProfile(Callback<ApiResult<Profile>> callback);

    /**
     * The timestamp is sent the same way as in passengerGetHistoryOfServices.
     */
    @GET("/driver/requests_history")
    @Retryable
    void driverGetHistoryOfServices(@Query("TimeStamp") double timeStamp, Callback<ApiResult<ServiceHistory>> callback);

    /**
     * Builds the same /request/{request_id}/details URL as passengerGetRequestDetails, also with a
     * long id.
     */
    @GET("/request/{request_id}/details")
    @Retryable
    void driverGetRequestDetails(@Path("request_id") long request_id, Callback<ApiResult<ServiceHistory.Request>> callback);

    /**************************************************************************************************************
     * Request APIs
     *************************************************************************************************************/

    @PUT("/driver/go_online")
    @Retryable
    void driverGoOnline(@Body Location location, Callback<ApiResult<ServerTime>> callback);

    /**
     * Takes the same Location body as go_online, but the reply has no ServerTime payload.
     */
    @PUT("/driver/go_offline")
    @Retryable
    void driverGoOffline(@Body Location location, Callback<ApiResult> callback);

    /**
     * PUT with a Location body to current_location; the reply is untyped.
     */
    @PUT("/driver/current_location")
    @Retryable
    void driverUpdateLocation(@Body Location location, Callback<ApiResult> callback);

    /**
     * The driver-side confirm returns PassengerDetail, where the passenger confirm returns a raw
     * ApiResult.
     */
    @PUT("/request/{request_id}/confirm_by_driver")
    @Retryable
    void driverConfirmService(@Path("request_id") int requestId, Callback<ApiResult<PassengerDetail>> callback);

    /**
     * No arguments besides the callback; the reply is typed as Service.
     */
    @GET("/driver/check_new_request")
    @Retryable
    void driverCheckNewServices(Callback<ApiResult<Service>> callback);

    /**
     * Sends PUT to assign_to_another_driver for the request, with no body.
     */
    @PUT("/request/{request_id}/assign_to_another_driver")
    @Retryable
    void driverCancelService(@Path("request_id") int requestId, Callback<ApiResult> callback);

    /**
     * The reply type PassengerDetail matches that of driverConfirmService.
     */
    @GET("/request/{request_id}/check_passenger_details")
    @Retryable
    void driverGetPassengerDetails(@Path("request_id") int requestId, Callback<ApiResult<PassengerDetail>> callback);

    /**
     * The reply is typed as a single Location for the request in the path.
     */
    @GET("/request/{request_id}/check_passenger_location")
    @Retryable
    void driverGetPassengerTrack(@Path("request_id") int requestId, Callback<ApiResult<Location>> callback);

    /**
     * A requestId of 42 gives PUT /request/42/pickup_by_driver with no body.
     */
    @PUT("/request/{request_id}/pickup_by_driver")
    @Retryable
    void driverPickupPassenger(@Path("request_id") int requestId, Callback<ApiResult> callback);

    /**
     * The body type is written fully qualified because the simple name Path already refers to the
     * imported retrofit.http.Path annotation used on requestId.
     */
    @PUT("/request/{request_id}/complete_by_driver")
    @Retryable
    void driverCompleteService(@Path("request_id") int requestId, @Body com.welvozo.api.cloud.contracts.data.Path path, Callback<ApiResult<ServiceSummary>> callback);

    /**************************************************************************************************************
     * Messaging APIs
     *************************************************************************************************************/

    @POST("/request/{request_id}/send_driver_message")
    @Retryable
    void driverSendMessage(@Path("request_id") int requestId, @Body Message message, Callback<ApiResult<MessageResult>> callback);

    /**
     * The reply is typed as an array, ApiResult<Message[]>, the only array payload declared in
     * this interface.
     */
    @GET("/request/{request_id}/check_new_passenger_messages")
    @Retryable
    void driverGetPassengerMessages(@Path("request_id") int requestId, Callback<ApiResult<Message[]>> callback);

    /**
     * TimeStamp is an int here, so it is sent with no decimal part, e.g. 1500000000 rather than
     * 1.5E9 as the double timestamps elsewhere would be.
     */
    @GET("/request/{request_id}/check_next_passenger_message")
    @Retryable
    void driverGetNextPassengerMessage(@Path("request_id") int requestId, @Query("TimeStamp") int latestTime, Callback<ApiResult<Message>> callback);

    /**************************************************************************************************************
     * Track and Reviews APIs
     *************************************************************************************************************/

    @POST("/driver/send_raw_track")
    @Retryable
    void driverSendRawTrack(@Body Track track, Callback<ApiResult> callback);

    /**
     * Same shape as passengerSendRequestTrack, posting to send_driver_track.
     */
    @POST("/request/{request_id}/send_driver_track")
    @Retryable
    void driverSendRequestTrack(@Path("request_id") int requestId, @Body Track track, Callback<ApiResult> callback);

    /**
     * Same Review body and ReviewResult reply as the passenger review call.
     */
    @POST("/request/{request_id}/send_driver_review")
    @Retryable
    void driverSendReview(@Path("request_id") int requestId, @Body Review review, Callback<ApiResult<ReviewResult>> callback);

    /**************************************************************************************************************
     * Feedback APIs
     *************************************************************************************************************/
    @POST("/driver/send_feedback")
    @Retryable
    void driverSendFeedback(@Body Feedback feedback, Callback<ApiResult<SendFeedbackResult>> callback);

    /**
     * The timestamp is sent the same way as in passengerGetFeedbackHistory.
     */
    @GET("/driver/feedback_history")
    @Retryable
    void driverGetFeedbackHistory(@Query("TimeStamp") double timeStamp,
                                  Callback<ApiResult<FeedbackHistory>> callback);

    /**
     * Same path-plus-three-query shape as passengerGetFeedbackResponse, under /driver.
     */
    @GET("/driver/feedback_responses/{feedbackId}")
    @Retryable
    void driverGetFeedbackResponse(@Path("feedbackId") int feedbackId,
                                   @Query("TimeStamp") double timeStamp,
                                   @Query("LastResponseId") double lastResponseId,
                                   @Query("OnlyUnread") boolean onlyUnRead,
                                   Callback<ApiResult<FeedbackResponses>> callback);

    /**************************************************************************************************************
     * Misc APIs
     *************************************************************************************************************/
    @GET("/driver/check_update")
    @Retryable
    void driverCheckVersionUpdate(@Query("AppVersionCode") int appVersionCode,
                                  Callback<ApiResult<CheckUpdateResult>> callback);

    @Idempotent
    @GET("/driver/nearby_entities")
    void driverGetNearbyEntities(@Query("Latitude") double latitude,
                                 @Query("Longitude") double longitude,
                                 @Query("Bearing") double bearing,
                                 Callback<ApiResult<NearbyEntities>> callback);


    /**************************************************************************************************************
     * Different Services Favorite Locations
     *************************************************************************************************************/

    @GET("/driver/check_favorite_locations")
    @Retryable
    void driverGetFavoriteLocations(@Query("TimeStamp") double timeStamp, Callback<ApiResult<FavoriteLocationHistory>> callback);

    /**
     * As on the passenger side, only the create call has a typed reply, FavoriteLocationResult.
     */
    @POST("/driver/send_favorite_location")
    @Retryable
    void driverSendFavoriteLocation(@Body FavoriteLocation location, Callback<ApiResult<FavoriteLocationResult>> callback);

    /**
     * A favoriteLocationId of 5 gives PUT /driver/update_favorite_location/5.
     */
    @PUT("/driver/update_favorite_location/{favoriteLocationId}")
    @Retryable
    void driverUpdateFavoriteLocation(@Path("favoriteLocationId") int favoriteLocationId, @Body FavoriteLocation location, Callback<ApiResult> callback);

    @DELETE("/driver/remove_favorite_location/{favorite_location_id}")
    @Retryable
    void driverRemoveFavoriteLocation(@Path("favorite_location_id") int favoriteLocationId, Callback<ApiResult> callback);

    // ****************************** Passenger & Driver APIs ***********************************

    @GET("/request/{request_id}/status")
    @Retryable
    void requestCheckStatus(@Path("request_id") int request_id, Callback<ApiResult<RequestStatus>> callback);
}
