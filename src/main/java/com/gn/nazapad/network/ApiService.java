/*
 * Retrofit interface for the account and cloud note endpoints, relative to the base URL set in
 * ApiClient. Pre-login calls send form fields from a map, and calls under yunbiji send the session
 * token as a "token" header. Most methods return RxJava Observables of ResultBean wrappers. The
 * multi-file upload returns a Flowable, while getNote and uploadNote return Calls that the caller
 * executes or enqueues itself.
 */
package com.gn.nazapad.network;

import com.gn.nazapad.account.bean.AccountBean;
import com.gn.nazapad.account.bean.CodeBean;
import com.gn.nazapad.account.bean.CountryBean;
import com.gn.nazapad.account.bean.FileBean;
import com.gn.nazapad.account.bean.LoginBean;
import com.gn.nazapad.account.bean.ResultBean;
import com.gn.nazapad.account.bean.UploadHeadPortraitBean;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * api service
 */
public interface ApiService {
    /**
     * Each map entry becomes one form-encoded field, using the value's string form.
     */
    @FormUrlEncoded
    @POST("loginBefore/getDmCountry")
    Observable<ResultBean<CountryBean>> getCountry(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("loginBefore/getCode")
    Observable<ResultBean<CodeBean>> getCode(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("loginBefore/login")
    Observable<ResultBean<LoginBean>> login(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("loginBefore/registerORForgetPassword")
    Observable<ResultBean> registerAndForgetPwd(@FieldMap Map<String, Object> params);

    /**
     * The token goes in a header while the user fields go in the form body.
     */
    @FormUrlEncoded
    @POST("yunbiji/updataUserInfo")
    Observable<ResultBean> changeUserInfo(@Header("token") String token, @FieldMap Map<String, Object> params);

    @GET("yunbiji/getUserInfo")
    Observable<ResultBean<AccountBean>> getHeadPortrait(@Header("token") String token);

    @GET("yunbiji/loginout")
    Observable<ResultBean> loginOut(@Header("token") String token);

    /**
     * Each list element is sent as its own part; uploadNote uses the same endpoint with a single
     * part.
     */
    @Multipart
    @POST("yunbiji/uploadYunBiJiFromByte")
    io.reactivex.Flowable<ResultBean<ArrayList<FileBean>>> uploads(@Header("token") String token, @Part ArrayList<MultipartBody.Part> file);

    /**
     * The type parameter is fixed in the path, so every call sends type=1.
     */
    @Multipart
    @POST("yunbiji/headPortrait?type=1")
    Observable<ResultBean<UploadHeadPortraitBean>> uploadFile(@Header("token") String token, @Part MultipartBody.Part file);

    /**
     * The id goes in the query string even though the method is POST with no body.
     */
    @POST("yunbiji/getYunBiJiFromByte")
    Call<ResultBean> getNote(@Header("token") String token, @Query("id") String id);

    /**
     * Several ids travel as one query string; joining them is up to the caller.
     */
    @POST("yunbiji/deleteYunBiJi")
    Observable<ResultBean> deleteNoteOnAir(@Header("token") String token, @Query("ids") String ids);

    @POST("yunbiji/getAllYunBiJi")
    @FormUrlEncoded
    Observable<ResultBean<ArrayList<FileBean>>> getAllNote(@Header("token") String token, @FieldMap Map<String, Object> params);

    @Multipart
    @POST("yunbiji/uploadYunBiJiFromByte")
    Call<ResultBean> uploadNote(@Header("token") String token, @Part MultipartBody.Part file);
}
