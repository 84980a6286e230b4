/*
 * Builds the Retrofit ApiService used for the account and note endpoints. It makes an OkHttp
 * client with 15-second read and connect timeouts, header and cache interceptors and a 100 MB disk
 * cache. That client is joined to Gson conversion and RxJava2 call adapters, with the base URL
 * taken from ServerHost.of applied to a fixed host. Each create() call makes a new ApiClient and a
 * new service.
 */
package com.gn.nazapad.network;

import com.gn.nazapad.IApplication;
import com.gn.nazapad.network.interceptor.CacheInterceptor;
import com.gn.nazapad.network.interceptor.HeaderInterceptor;
import com.gn.nazapad.utils.ServerHost;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 创建 api 客户端
 */

public class ApiClient {


    private static final String API_BASE_YUN_URL = "http://203.0.113.10:80";
    private final ApiService apiService ;
    /**
     * Used for both read and connect timeouts, in seconds. Field initializers run before the
     * constructor body, so it is set when initHttpClient reads it.
     */
    int timeoutSeconds = 15;

    private OkHttpClient httpClient;//
    private OkHttpClient secondaryClient;


    private ApiClient() {

        // The client must be built first, because the Retrofit builder below takes it as its
        // client.
        initHttpClient();

        apiService = new Retrofit.Builder()
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(ServerHost.of(API_BASE_YUN_URL))
                .build()
                .create(ApiService.class);
    }

    public static ApiClient create() {
        return new ApiClient();
    }

    public ApiService getApiService() {

        return apiService;
    }

    private void initHttpClient() {

        // httpClient is an instance field and this runs from the constructor, so it is null here
        // every time, and each ApiClient builds its own client and Cache object.
        if (httpClient == null) {
            synchronized (ApiClient.class) {
                if (httpClient == null) {
                    // The cache folder sits inside the app cache directory, so the application
                    // context must be available before the first ApiClient is made.
                    File cacheDir = new File(IApplication.getAppContext().getCacheDir(), "cache");

                    // 指定缓存路径,缓存大小100Mb
                    Cache cache = new Cache(cacheDir, 100 * 1024 * 1024);

                    // OkHttp runs application interceptors in the order they are added, so the
                    // header interceptor sees each request before the cache interceptor.
                    httpClient = new OkHttpClient.Builder()
                            .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                            .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                            .addInterceptor(new HeaderInterceptor())//头赋值
                            .addInterceptor(new CacheInterceptor())//缓存
                            .cache(cache)
                            .build();
                }
            }
        }


    }
}
