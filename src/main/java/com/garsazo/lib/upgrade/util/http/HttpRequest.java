/*
 * Builds a form POST from the given parameters to the upgrade server's base URL plus a path, and
 * sends it on OkHttp's threads. The outcome goes to ResponseCallback: the body of a 2xx answer to
 * deliver, anything else to fail. ResponseCallback then parses the body and moves the result to
 * the main thread, so nothing here touches views.
 */
package com.garsazo.lib.upgrade.util.http;

import android.content.Context;

import com.garsazo.lib.upgrade.config.UpgradeConfig;
import com.gn.nazapad.utils.ServerHost;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A POST of form fields to a path of the upgrade server, sent in the background; the answer
 * goes to the callback on the main thread.
 */
public class HttpRequest {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String path;

    private final HashMap<String, String> params;

    private final ResponseCallback<?> callback;

    public HttpRequest(String path, HashMap<String, String> params, ResponseCallback<?> callback) {
        this.path = path;
        this.params = params;
        this.callback = callback;
    }

    public void send(Context context) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Null values are left out, so a field set to null is not sent at all.
            if (param.getValue() != null) {
                form.add(param.getKey(), param.getValue());
            }
        }
        Request request = new Request.Builder()
                .url(ServerHost.of(UpgradeConfig.getBaseUrlWithPort()) + path)
                .post(form.build())
                .build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures get code "-1"; String.valueOf turns a null message into "null"
                // instead of throwing.
                callback.fail("-1", String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful()) {
                        callback.deliver(response.body().string());
                    } else {
                        // A non-2xx answer passes its HTTP status as the code, e.g. "404", with
                        // the status message.
                        callback.fail(String.valueOf(response.code()), response.message());
                    }
                } catch (IOException e) {
                    // A body that fails to read is reported like a network failure, with code
                    // "-1".
                    onFailure(call, e);
                } finally {
                    // Closed on every path, including the failing ones, so the connection is
                    // released.
                    response.close();
                }
            }
        });
    }
}
