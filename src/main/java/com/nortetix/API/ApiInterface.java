/*
 * Declares the server's REST endpoints for Retrofit: each annotation gives the HTTP verb and a
 * path relative to the client's base URL, @Body objects go out as JSON through the Gson converter,
 * and @Query arguments are appended to the URL. Calling a method only creates a Call, which does
 * nothing until it is executed or enqueued. Most lookups pass userId or accountId with orgId and a
 * time string. The guest variants identify the device by deviceToken instead of a user.
 */
package com.nortetix.API;

import com.nortetix.Class.Filter;
import com.nortetix.Class.GooglePayWithStripe;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface ApiInterface {

    /**
     * Login and OTP verification both return a UserResponse; resetPassword and resendOTP reuse
     * LoginRequest as their body, so they also carry the device details that LoginRequest builds.
     */
    @POST("auth/login")
    Call<UserResponse> login(@Body LoginRequest params);

    @POST("auth/register")
    Call<StatusResponse> register(@Body RegisterRequest params);

    @POST("auth/otpVerification")
    Call<UserResponse> otpVerification(@Body OtpVerificationRequest params);

    @POST("auth/resetPassword")
    Call<StatusResponse> resetPassword(@Body LoginRequest params);

    @POST("auth/resendOTP")
    Call<StatusResponse> resendOTP(@Body LoginRequest params);

    @POST("changePassword")
    Call<StatusResponse> changePassword(@Body ChangePasswordRequest params);

    @POST("contactUs")
    Call<StatusResponse> contactUs(@Body ContactUsRequest params);

    @POST("notifyMe")
    Call<StatusResponse> notifyMe(@Body NotifyMeRequest params);

    @POST("info/reportChargerIssue")
    Call<StatusResponse> reportChargerIssue(@Body ChargerIssueRequest params);

    @GET("map")
    Call<MapResponse> getMap(@Query("orgId") int orgId, @Query("time") String time);

    @GET("info/config/setting")
    Call<ConfigResponse> getConfig(@Query("userId") int userId, @Query("orgId") int orgId, @Query("timeZone") String timeZone, @Query("deviceType") String deviceType, @Query("time") String time);

    /**
     * Logout is a POST with no body; userId and deviceToken travel as query parameters.
     */
    @POST("logout")
    Call<StatusResponse> logout(@Query("userId") int userId, @Query("deviceToken") String deviceToken);

    /**
     * Two overloads share the userDetails path: GET reads a profile by userId, PUT sends an
     * EditProfileRequest body. Retrofit tells them apart by annotation, not by name.
     */
    @GET("userDetails")
    Call<UserResponse> userDetails(@Query("userId") int userId);

    @PUT("userDetails")
    Call<StatusResponse> userDetails(@Body EditProfileRequest rParams);

    @POST("review")
    Call<ReviewResponse> addReview(@Body ReviewRequest params);

    @PUT("review")
    Call<StatusResponse> updateReview(@Body ReviewRequest params);

    /**
     * Deletion sends only the id as a query parameter, e.g. deleteReview(42) requests
     * review?reviewId=42.
     */
    @DELETE("review")
    Call<StatusResponse> deleteReview(@Query("reviewId") int reviewId);

    @POST("favourite")
    Call<FavResponse> favourite(@Body FavRequest params);

    @GET("favList")
    Call<FavListResponse> favList(@Query("userId") int userId, @Query("orgId") int orgId, @Query("time") String time);

    @GET("evList")
    Call<EVListResponse> evList(@Query("accountId") int accountId, @Query("time") String time);

    @POST("ev")
    Call<StatusResponse> addEV(@Body EVRequest params);

    @PUT("ev")
    Call<StatusResponse> editEV(@Body EVRequest params);

    @DELETE("ev")
    Call<StatusResponse> deleteEV(@Query("vehicleId") int vehicleId);

    /**
     * Retrofit leaves a null status String out of the URL, while the int parameters, including
     * start and limit, are always sent.
     */
    @GET("gridkeyList")
    Call<RFIDListResponse> RFIDList(@Query("accountId") int accountId, @Query("orgId") int orgId, @Query("status") String status, @Query("start") int start, @Query("limit") int limit, @Query("time") String time);

    @GET("accountBalance")
    Call<AccountBalanceResponse> accountBalance(@Query("userId") int userId, @Query("time") String time);

    @GET("stationIdFromReferNo")
    Call<StationIDFromRefNoResponse> stationIdFromReferNo(@Query("referNo") String referNo, @Query("orgId") int orgId, @Query("time") String time);

    /**
     * Guest twin of stationIdFromReferNo: same parameters, only the guest/ path differs.
     */
    @GET("guest/stationIdFromReferNo")
    Call<StationIDFromRefNoResponse> guestStationIdFromReferNo(@Query("referNo") String referNo, @Query("orgId") int orgId, @Query("time") String time);

    @GET("totalStations")
    Call<StationRefIdResponse> stationsRefId(@Query("orgId") int orgId, @Query("time") String time);

    /**
     * Posts a Filter body and returns the same MapResponse type as getMap.
     */
    @POST("filter")
    Call<MapResponse> filterMap(@Body Filter params);

    /**
     * Coordinates go out as doubles under the short keys lat and lng.
     */
    @GET("getStationsBasedOnLatLong")
    Call<StationListResponse> getStationsBasedOnLatLong(@Query("lat") double latitude, @Query("lng") double longitude, @Query("orgId") int orgId, @Query("time") String time);

    @GET("getStationDetails")
    Call<StationDetailsResponse> getStationDetails(@Query("stationId") int stationId, @Query("userId") int userId, @Query("orgId") int orgId, @Query("time") String time);

    /**
     * Guest station details and active transactions swap userId for deviceToken; the other
     * parameters match the signed-in versions.
     */
    @GET("guest/getStationDetails")
    Call<StationDetailsResponse> getGuestStationDetails(@Query("stationId") int stationId, @Query("deviceToken") String deviceToken, @Query("orgId") int orgId, @Query("time") String time);

    @GET("activeTransactions")
    Call<OCPPActiveTransactionResponse> ocppActiveTransaction(@Query("stationId") int stationId, @Query("userId") int userId, @Query("orgId") int orgId, @Query("time") String time);

    @GET("guest/activeTransactions")
    Call<OCPPActiveTransactionResponse> guestOcppActiveTransaction(@Query("stationId") int stationId, @Query("deviceToken") String deviceToken, @Query("orgId") int orgId, @Query("time") String time);

    /**
     * Takes a date range plus start and limit paging; the date strings pass through untouched, so
     * their format must match what the server expects.
     */
    @GET("chargingActivity")
    Call<ChargingActivityResponse> chargingActivity(@Query("userId") int userId, @Query("orgId") int orgId, @Query("startDate") String startDate, @Query("endDate") String endDate, @Query("start") int start, @Query("limit") int limit, @Query("time") String time);

    /**
     * Sessions are looked up by user with phone or by session id, and each lookup has a guest
     * counterpart under guest/.
     */
    @GET("chargingSession")
    Call<ChargingSessionResponse> chargingSession(@Query("userId") int userId, @Query("phone") String phone, @Query("time") String time);

    @GET("chargingSessionBasedOnSessionId")
    Call<ChargingSessionResponse> chargingSessionBasedOnSessionId(@Query("sessionId") String sessionId, @Query("time") String time);

    @GET("guest/chargingSession")
    Call<ChargingSessionResponse> guestChargingSession(@Query("deviceToken") String deviceToken, @Query("time") String time);

    @GET("guest/chargingSessionBasedOnSessionId")
    Call<ChargingSessionResponse> guestChargingSessionBasedOnSessionId(@Query("sessionId") String sessionId, @Query("time") String time);

    @GET("chargingActivityInfo")
    Call<ChargingActivityInfoResponse> chargingActivityInfo(@Query("sessionId") String sessionId, @Query("time") String time);

    /**
     * Feedback create and update share FeedbackRequest and FeedbackResponse; POST versus PUT
     * selects the action.
     */
    @POST("feedback")
    Call<FeedbackResponse> addFeedback(@Body FeedbackRequest params);

    @PUT("feedback")
    Call<FeedbackResponse> updateFeedback(@Body FeedbackRequest params);

    @GET("promoCodeHistory")
    Call<PromoCodeHistoryResponse> promoCodeHistory(@Query("userId") int userId, @Query("time") String time);

    @POST("addPromoCode")
    Call<PromCodeResponse> addPromoCode(@Body PromoCodeRequest params);

    @GET("gridkeyHistoryList")
    Call<RFIDRequestHistoryResponse> gridkeyHistoryList(@Query("userId") int userId, @Query("time") String time);

    @POST("requestRFIDFOBCard")
    Call<RFIDRequestResponse> requestRFIDFOBCard(@Body RFIDRequest params);

    @GET("addressList")
    Call<ShippingAddressListResponse> shippingAddressList(@Query("userId") int userId, @Query("time") String time);

    @DELETE("shippingAddress")
    Call<StatusResponse> removeShippingAddress(@Query("addressId") int addressId, @Query("time") String time);

    /**
     * Activation and deactivation send the same RFIDStatusChangeRequest to different paths.
     */
    @POST("gridKeyActivate")
    Call<StatusResponse> gridKeyActivate(@Body RFIDStatusChangeRequest params);

    @POST("gridKeyDeactivate")
    Call<StatusResponse> gridKeyDeactivate(@Body RFIDStatusChangeRequest params);

    @GET("reviewList")
    Call<RatingAndReviewsResponse> reviewList(@Query("stationId") int stationId, @Query("userId") int userId, @Query("start") int start, @Query("limit") int limit, @Query("time") String time);

    @GET("reservation")
    Call<ReservationListResponse> reservationList(@Query("userId") int userId, @Query("orgId") int orgId, @Query("time") String time);

    /**
     * Guest pre-authorization posts contact and card details in a PreAuthorizationRequest.
     */
    @POST("guest/preAuthorization")
    Call<StatusResponse> preAuthorizationAmount(@Body PreAuthorizationRequest params);

    @POST("razorpay/capture")
    Call<StatusResponse> razorpayCapture(@Body RazorpayRequest params);

    /**
     * The worldpay/card path serves three verbs: GET lists saved cards for an account, DELETE
     * removes one by paymentId, POST adds one.
     */
    @GET("worldpay/card")
    Call<CardListResponse> worldPayCardList(@Query("accountId") int accountId, @Query("time") String time);

    @DELETE("worldpay/card")
    Call<StatusResponse> deleteWorldPayCard(@Query("paymentId") String paymentId);

    @POST("worldpay/card")
    Call<StatusResponse> addWorldPayCard(@Body WorldPayPaymentRequest params);

    /**
     * The three add-amount calls share WorldPayPaymentRequest and differ only in path: no saved
     * card, an existing card, or saving the card used.
     */
    @POST("worldpay/addAmountWithoutSavingCard")
    Call<StatusResponse> addAmountWithoutSavingCard(@Body WorldPayPaymentRequest params);

    @POST("worldpay/addAmountWithExistingCard")
    Call<StatusResponse> addAmountWithExistingWorldPayCard(@Body WorldPayPaymentRequest params);

    @POST("worldpay/addAmountWithSavingCard")
    Call<StatusResponse> addAmountWithSavingCard(@Body WorldPayPaymentRequest params);

    /**
     * Settings are read with GET query parameters and written with a POST body.
     */
    @GET("settings")
    Call<SettingsResponse> getSettings(@Query("userId") int userId, @Query("orgId") int orgId, @Query("time") String time);

    @POST("settings")
    Call<StatusResponse> setSettings(@Body SettingsRequest params);

    /**
     * autoReload is overloaded like userDetails: GET reads the setting for a user and account,
     * POST stores an AutoReloadRequest.
     */
    @GET("worldpay/autoReload")
    Call<AutoReloadResponse> autoReload(@Query("userId") int userId, @Query("accountId") int accountId, @Query("time") String time);

    @POST("worldpay/autoReload")
    Call<StatusResponse> autoReload(@Body AutoReloadRequest params);

    @POST("stripe/googlePay")
    Call<StatusResponse> googlePayWithStripe(@Body GooglePayWithStripe params);
}
