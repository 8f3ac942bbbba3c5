/*
 * Declares the app's REST endpoints for Retrofit 1, with each method bound to a server path
 * through its HTTP annotation. Methods that take a Callback return void and are asynchronous:
 * Retrofit runs the request and hands the Response to the callback. Methods that return Response
 * are synchronous and block the calling thread, so the background IntentServices are the callers
 * that use them. Several paths appear twice, once in each style, so callers can pick blocking or
 * callback use for the same request.
 */
package com.calraro.retrofit;

import com.calraro.model.RegisterJson;
import com.calraro.request.AppUsageInfo;
import com.calraro.request.Change_Password;
import com.calraro.request.Device_Registration;
import com.calraro.request.Forgot_password;
import com.calraro.request.GetUserDetailByUserName;
import com.calraro.request.Invite_user;
import com.calraro.request.SendNotification;
import com.calraro.request.SetFavorite;
import com.calraro.request.User_Registration;
import com.calraro.request.Verification;

import java.util.List;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

public interface IApiMethods {
    @POST("/api/mobile_registration")
    public void callMobile_registration(@Body RegisterJson inObj, Callback<Response> callback);

    @POST("/api/mobile_verification")
    public void getMobileVarification(@Body Verification inObj, Callback<Response> callback);

    @POST("/api/user_registration")
    public void callUserRegistration(@Body User_Registration inObj, Callback<Response> callback);

    /**
     * Same path as callUserRegistration, but sent as a multipart form: the photo file and each
     * text field travel as separate named parts instead of one serialized body.
     */
    @Multipart
    @POST("/api/user_registration")
    public Response user_registration(@Part("file") TypedFile file, @Part("userId") TypedString userId,
                                      @Part("username") TypedString username, @Part("password") TypedString password, @Part("os") TypedString os,
                                      @Part("device_id") TypedString deviceId, @Part("MEID") TypedString meid);

    /**
     * Synchronous upload of one file tagged with an id; FilesharingService.uploadUserPhoto calls
     * it with the file path and temp id it holds.
     */
    @Multipart
    @POST("/api/photo_upload")
    public Response send_file(@Part("file") TypedFile file, @Part("id") TypedString id);

    @POST("/api/forgot_password")
    public void callForgot_password(@Body Forgot_password inObj, Callback<Response> callback);

    @POST("/api/device_registration")
    public void callDeviceRegistration(@Body Device_Registration inObj, Callback<Response> callback);

    @POST("/api/send_notification")
    public void callSendNotification(@Body SendNotification inObj, Callback<Response> callback);

    @POST("/api/invite_user")
    public void callinvite_user(@Body Invite_user inObj, Callback<Response> callback);

    @POST("/api/change_password")
    public void callChangePassword(@Body Change_Password inObj, Callback<Response> callback);

    /**
     * The body is the list of phone strings itself, so the request content is a JSON array of
     * numbers.
     */
    @POST("/api/get_users_by_mobile")
    public void callGetUserByMobile(@Body List<String> phonelist, Callback<Response> outputResponse);

    /**
     * Blocking form of the lookup above, used by SetFavIntentService on its worker thread.
     */
    @POST("/api/get_users_by_mobile")
    public Response callGetUserByMobileSync(@Body List<String> phonelist);

    @POST("/api/set_favorite")
    Response callSetFavoriteSync(@Body SetFavorite obj);

    /**
     * The two user_photos methods are overloads told apart only by the Callback parameter: without
     * it the call blocks and returns the Response.
     */
    @POST("/api/user_photos")
    Response callGetUserByuserDetail(@Body GetUserDetailByUserName inObj);

    @POST("/api/user_photos")
    void callGetUserByuserDetail(@Body GetUserDetailByUserName inObj, Callback<Response> callback);

    /**
     * The id argument is substituted into the {id} segment of the URL.
     */
    @GET("/api/profile_details/{id}")
    void getProfileDetail(@Path("id") String id,Callback<Response> callback);

    @POST("/api/set_favorite")
    public void callSetFavorite(@Body SetFavorite inObj, Callback<Response> callback);

    @POST("/api/user_app_usage")
    public void callAppUsage(@Body AppUsageInfo inObj, Callback<Response> callback);
}
