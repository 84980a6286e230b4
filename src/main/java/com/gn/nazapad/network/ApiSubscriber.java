/*
 * Reactive Streams subscriber that asks for one item at a time and sends Integer items to
 * onCodeResult and ResultBean items to onResult. Any failure is turned into an error code and a
 * message for the abstract onError.
 */
package com.gn.nazapad.network;

import android.content.Context;

import com.gn.nazapad.account.bean.ResultBean;
import com.jimi_wu.easyrxretrofit.exception.ServerException;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * 组织RxJava观察者模式基类.
 */

public abstract  class ApiSubscriber<T> implements Subscriber<Object> {
    protected Subscription subscription;
    protected Context context;

    public ApiSubscriber(Context context){
        this.context = context;
    }
    @Override
    public void onSubscribe(Subscription s) {
        subscription = s;
        // One item is requested here and one more after each onNext, so at most one requested item
        // is outstanding at a time.
        subscription.request(1L);
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onNext(Object t) {
        // Items that are neither Integer nor ResultBean are ignored, but they still trigger the
        // next request.
        if (t instanceof Integer){
            onCodeResult((Integer) t);
        }

        if (t instanceof ResultBean){
            onResult((ResultBean) t);
        }

        subscription.request(1L);
    }

    @Override
    public void onError(Throwable t) {
        t.printStackTrace();
        // The network check comes first, so without a network the code is -1 even for a server
        // error. A ServerException gives its own code, and anything else gives -2 with the
        // throwable's message, which may be null.
        if (!com.jimi_wu.easyrxretrofit.utils.NetworkUtils.isNetworkAvailable(context)){
            onError(-1, "网络不可用");
        }else if (t instanceof ServerException){
            onError(((ServerException)t).getErrorCode(), t.getMessage());
        }else {
            onError(-2, t.getMessage());
        }
    }

    protected abstract void onError(int errorCode, String errorMessage);

    protected abstract void onResult(ResultBean t);
    protected abstract void onCodeResult(Integer code);


}
