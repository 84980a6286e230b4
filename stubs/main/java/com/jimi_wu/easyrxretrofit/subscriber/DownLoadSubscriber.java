/*
 * Requests everything at once. A missing network outranks the error type, so even a
 * ServerException reports -1 while offline.
 */
package com.jimi_wu.easyrxretrofit.subscriber;

import android.content.Context;

import com.jimi_wu.easyrxretrofit.exception.ServerException;
import com.jimi_wu.easyrxretrofit.utils.NetworkUtils;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * Stand-in for the easyrxretrofit library, which no registry serves: subscribes to a download and
 * hands on its progress (Integer), its saved path (String), its end, and its errors with a code:
 * -1 without a network, the server's code, or -2.
 */
public abstract class DownLoadSubscriber implements Subscriber<Object> {
    private final Context context;

    public DownLoadSubscriber(Context context) {
        this.context = context;
    }

    @Override
    public void onSubscribe(Subscription s) {
        s.request(Long.MAX_VALUE);
    }

    @Override
    public void onNext(Object o) {
        if (o instanceof Integer) {
            _onProgress((Integer) o);
        } else if (o instanceof String) {
            _onNext((String) o);
        }
    }

    @Override
    public void onError(Throwable t) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            _onError(-1, "network unavailable");
        } else if (t instanceof ServerException) {
            _onError(((ServerException) t).getErrorCode(), t.getMessage());
        } else {
            _onError(-2, t.getMessage());
        }
    }

    /** Called when the download has ended. */
    @Override
    public void onComplete() {
    }

    protected abstract void _onNext(String path);

    protected abstract void _onProgress(Integer percent);

    protected abstract void _onError(int code, String message);
}
