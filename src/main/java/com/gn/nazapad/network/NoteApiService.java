/*
 * Retrofit interface for two note calls that return Calls. One uploads note data sent as a raw
 * request body, and the other fetches one note whose id is fixed in the path. Both send the
 * session token as a "token" header.
 */
package com.gn.nazapad.network;

import com.gn.nazapad.account.bean.ResultBean;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface NoteApiService {


    @POST("yunbiji/uploadYunBiJiFromJson")
    Call<ResultBean> uploadNoteFromJson(@Header("token") String token, @Body RequestBody filenames);

    @POST("yunbiji/getYunBiJi?id=530237157644")
    Call<ResultBean> getDefaultNote(@Header("token") String token);
}
