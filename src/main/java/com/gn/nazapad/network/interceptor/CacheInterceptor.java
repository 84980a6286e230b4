/*
 * Checks NetworkUtils.isNetworkAvailable() on every request, so the cache-only rule follows the
 * connection as it changes.
 */
package com.gn.nazapad.network.interceptor;

import com.gn.nazapad.network.NetworkUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Without a network, answers from the HTTP cache only (a stale answer up to MAX_STALE_DAYS old, else
 * OkHttp's 504); with a network, lets the request through unchanged.
 */
public class CacheInterceptor implements Interceptor {
    public static final int MAX_STALE_DAYS = 7;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // max-stale counts from the moment the cached answer stopped being fresh. Seven days
        // therefore accepts an answer whose max-age ran out up to a week earlier.
        if (!NetworkUtils.isNetworkAvailable()) {
            request = request.newBuilder()
                    .cacheControl(new CacheControl.Builder()
                            .onlyIfCached()
                            .maxStale(MAX_STALE_DAYS, TimeUnit.DAYS)
                            .build())
                    .build();
        }
        // When the network is up, the request continues with whatever cache headers the caller
        // set.
        return chain.proceed(request);
    }
}
