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
       ResultBean bean = (ResultBean) t;

       if(bean.isSuccess()){
           onSuccess(t);
       }else {
           onFailure(t);
       }

    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {

    }

    public abstract void onSuccess(T e);

    public abstract void onFailure(T e);
}
