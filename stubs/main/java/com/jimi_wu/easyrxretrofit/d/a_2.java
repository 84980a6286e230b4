package com.jimi_wu.easyrxretrofit.d;

import android.content.Context;

import com.jimi_wu.easyrxretrofit.exception.ServerException;
import com.jimi_wu.easyrxretrofit.utils.NetworkUtil;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * Stand-in for the easyrxretrofit library, which no registry serves: subscribes to a download and
 * hands on its progress (Integer), its saved path (String), its end, and its errors with a code:
 * -1 without a network, the server's code, or -2.
 */
public abstract class a_2 implements Subscriber<Object> {
    private final Context context;

    public a_2(Context context) {
        this.context = context;
    }

    @Override
    public void onSubscribe(Subscription s) {
        s.request(Long.MAX_VALUE);
    }

    @Override
    public void onNext(Object o) {
        if (o instanceof Integer) {
            a((Integer) o);
        } else if (o instanceof String) {
            a((String) o);
        }
    }

    @Override
    public void onError(Throwable t) {
        if (!NetworkUtil.isConnected(context)) {
            a(-1, "network unavailable");
        } else if (t instanceof ServerException) {
            a(((ServerException) t).getCode(), t.getMessage());
        } else {
            a(-2, t.getMessage());
        }
    }

    @Override
    public void onComplete() {
        A_();
    }

    /** Called when the download has ended. */
    public void A_() {
    }

    protected abstract void a(String path);

    protected abstract void a(Integer percent);

    protected abstract void a(int code, String message);
}
