/*
 * Builds one Retrofit instance for a base URL, converting bodies with Gson and returning RxJava 2
 * types, and hands it out through getRetrofit.
 */
package com.gn.nazapad.utils;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit behind the services RxRequest creates: Gson answers and RxJava 2 calls.
 */
public class ServiceFactory {
    private final Retrofit retrofit;

    /**
     * Retrofit.Builder rejects a base URL whose path does not end in a slash, so the root must be
     * passed with its trailing slash.
     */
    public ServiceFactory(String baseUrl) {
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }
}
