/*
 * Reads the token from the UserManager singleton on each request, so a login or logout takes
 * effect on the next call.
 */
package com.gn.nazapad.network.interceptor;

import com.gn.nazapad.account.manager.UserManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the logged-in user's token as the "token" header to a request that doesn't carry one.
 */
public class HeaderInterceptor implements Interceptor {
    public static final String HEADER_TOKEN = "token";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        UserManager userManager = UserManager.getInstance();
        // A token the caller set explicitly is kept. While logged out, the request is sent without
        // the header.
        if (request.header(HEADER_TOKEN) == null && userManager.isLoggedIn()) {
            request = request.newBuilder()
                    .header(HEADER_TOKEN, userManager.getUser().getToken())
                    .build();
        }
        return chain.proceed(request);
    }
}
