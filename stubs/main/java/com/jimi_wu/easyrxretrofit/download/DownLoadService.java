/*
 * Retrofit streamed GET of a caller-given URL.
 */
package com.jimi_wu.easyrxretrofit.download;

import io.reactivex.Flowable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Stand-in for the easyrxretrofit library, which no registry serves: the service that fetches a
 * file by its full URL, streamed.
 */
public interface DownLoadService {

    @Streaming
    @GET
    Flowable<ResponseBody> startDownLoad(@Url String url);
}
