/*
 * RxJava observer that sends each ResultBean item to handleSuccess or handleFailure according to
 * isSuccess; subscription, errors and completion are ignored.
 */
package com.gn.nazapad.network;

import com.gn.nazapad.account.bean.ResultBean;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 按结果成功与否分别回调的订阅者
 */
public abstract class ResultObserver<T> implements Observer<T> {
    public ResultObserver() {

    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
       // T must be a ResultBean, or the cast throws ClassCastException; each handler receives the
       // whole item, not just its payload.
       ResultBean bean = (ResultBean) t;

       if(bean.isSuccess()){
           handleSuccess(t);
       }else {
           handleFailure(t);
       }

    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {

    }

    protected abstract void handleSuccess(T e);

    protected abstract void handleFailure(T e);
}
