/*
 * Retrofit interface for the server calls used by the app. Most requests go to /index.php, where
 * the m, a and g query values pick the handler; payment requests use fixed /Appv2/payment paths.
 * Every method returns void and hands the parsed body to its Callback: JHRepo for structured
 * results, LoginRepo for a code plus a text message, BaoRepo for a list.
 */
package com.elronor.baocms.model;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface JHApiService {
    @GET("/index.php")
    public void requestIndex(@Query("m") String m, @Query("a") String a, @Query("g") String g, @Query("city_id") String city_id, Callback<JHRepo> response);
    /**
     * Same route as requestIndex, but it sends the session token as BAOCMS_TOKEN in place of a
     * city id.
     */
    @GET("/index.php")
    public void requestInfo(@Query("m") String m, @Query("a") String a, @Query("g") String g, @Query("BAOCMS_TOKEN") String BAOCMS_TOKEN, Callback<JHRepo> response);



    /**
     * With FormUrlEncoded, only the Field values go in the POST body: password is sent there,
     * while account and scode still travel in the query string.
     */
    @FormUrlEncoded
    @POST("/index.php")
    public void requestRegister(@Query("m") String m, @Query("a") String a, @Query("g") String g, @Query("account") String account,@Query("scode") String scode ,@Field("password") String password,Callback<LoginRepo> response);

    /*修改密码*/
    @FormUrlEncoded
    @POST("/index.php")
    public void requestNewPassword(@Query("m") String m, @Query("a") String a, @Query("g") String g, @Query("account") String account,@Query("scode") String scode ,@Field("password") String password,Callback<LoginRepo> response);

    /**
     * Same split as register: account in the query, password in the form body; the reply is a ret
     * code plus a text msg.
     */
    @FormUrlEncoded
    @POST("/index.php")
    public void requestLogin(@Query("m") String m, @Query("a") String a, @Query("g") String g, @Query("account") String account,@Field("password") String password, Callback<LoginRepo> response);

    @GET("/index.php")
    public void requestSms(@Query("m") String m, @Query("a") String a, @Query("g") String g, @Query("account") String account, Callback<LoginRepo> response);
    /**
     * BaoCmsBroadcastReceiver calls this with index, msg, appv2 and Global.token, and treats ret 0
     * with msg "1" as a pending message.
     */
    @GET("/index.php")
    public void requestRemind(@Query("m") String m, @Query("a") String a, @Query("g") String g, @Query("BAOCMS_TOKEN") String BAOCMS_TOKEN, Callback<LoginRepo> response);

    @GET("/index.php")
    public void requestLogout(@Query("m") String m, @Query("a") String a, @Query("g") String g, Callback<LoginRepo> response);
    /**
     * Recharge and the GET pay route take the same four query values; BaoCmsPay sends the order
     * ids, the caller's type string, code alipay or weixin, and the stored token.
     */
    @GET("/Appv2/payment/recharge")
    public void requestRecharge(@Query("order_id") String order_id, @Query("type") String type ,@Query("code") String code ,@Query("BAOCMS_TOKEN") String BAOCMS_TOKEN, Callback<JHRepo> repoCallback);
    @GET("/Appv2/payment/app_payment")
    public void requestPay(@Query("order_id") String order_id, @Query("type") String type ,@Query("code") String code ,@Query("BAOCMS_TOKEN") String BAOCMS_TOKEN, Callback<JHRepo> repoCallback);

    /**
     * Overload of requestPay that Retrofit tells apart by its parameters: it POSTs password in the
     * form body, adds money to the query and replies with a LoginRepo instead of payment data.
     */
    @FormUrlEncoded
    @POST("/Appv2/payment/app_payment")
    public void requestPay(@Query("order_id") String order_id, @Query("type") String type ,@Query("code") String code ,@Query("money") String money ,@Field("password") String password ,@Query("BAOCMS_TOKEN") String BAOCMS_TOKEN, Callback<LoginRepo> repoCallback);

    /*获得message*/
    @GET("/index.php")
    public void requestMsg(@Query("m") String m, @Query("a") String a, @Query("g") String g,@Query("user_id") String user_id, Callback<JHRepo> repoCallback);

    /*获得关键字*/
    @GET("/index.php")
    public void requestKeyword(@Query("m") String m, @Query("a") String a, @Query("g") String g, Callback<BaoRepo> response);
    /*定位*/
    @GET("/index.php")
    public void requestDingwei(@Query("m") String m, @Query("a") String a, @Query("g") String g, @Query("lat") String lat, @Query("lng") String lng, Callback<JHRepo> response);

}
