/*
 * Parses the raw body from HttpRequest with Gson into a ResponseBean of the subclass's type
 * argument. It then posts onSuccess or onError to the given context's main looper, so both run on
 * the main thread. It makes code "-2" for a body that is not valid JSON or is empty; "-1" comes
 * from HttpRequest for network errors.
 */
package com.garsazo.lib.upgrade.util.http;

import android.content.Context;
import android.os.Handler;

import com.garsazo.lib.upgrade.bean.ResponseBean;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Receives the answer of an HttpRequest on the main thread. The answer is read as a
 * ResponseBean of the T the subclass names, e.g. new ResponseCallback&lt;VersionBean&gt;(activity) {...}.
 */
public abstract class ResponseCallback<T> {

    private final Handler handler;

    public ResponseCallback(Context context) {
        // Bound to the main looper because deliver and fail are called from OkHttp's background
        // threads.
        handler = new Handler(context.getMainLooper());
    }

    public abstract void onSuccess(ResponseBean<T> response);

    public abstract void onError(String code, String msg);

    /** Parses the answer and hands it to onSuccess, or to onError if it cannot be read. */
    void deliver(String json) {
        final ResponseBean<T> response;
        try {
            // fromJson returns null for an empty body, which the null check below turns into an
            // error.
            response = new Gson().fromJson(json, responseType());
        } catch (JsonParseException e) {
            fail("-2", "unreadable answer: " + e.getMessage());
            return;
        }
        if (response == null) {
            fail("-2", "empty answer");
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                onSuccess(response);
            }
        });
    }

    void fail(final String code, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onError(code, msg);
            }
        });
    }

    /** ResponseBean&lt;T&gt;, T read from the subclass's generic superclass. */
    private Type responseType() {
        // T is read from the direct superclass: for new ResponseCallback<VersionBean>(...) {} it
        // is VersionBean; a raw subclass yields Object, which Gson fills with maps and lists.
        Type superclass = getClass().getGenericSuperclass();
        Type data = superclass instanceof ParameterizedType
                ? ((ParameterizedType) superclass).getActualTypeArguments()[0] : Object.class;
        return TypeToken.getParameterized(ResponseBean.class, data).getType();
    }
}
