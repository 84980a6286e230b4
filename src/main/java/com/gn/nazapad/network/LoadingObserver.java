/*
 * RxJava observer that unwraps ResultBean responses. Successful items go to onData, and failed
 * ones go to ErrorHandler by their status. An optional loading dialog, held weakly, is dismissed
 * after each item, on error and on completion.
 */
package com.gn.nazapad.network;

import android.util.Log;

import com.gn.nazapad.account.bean.ResultBean;
import com.gn.nazapad.account.widget.LoadingDialog;
import com.google.gson.Gson;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

/**
 * 带加载 dialog的订阅者
 */
public abstract class LoadingObserver<T> implements Observer<T> {
    /**
     * Weak so the observer does not keep the dialog alive; it starts empty, so the no-argument
     * constructor leaves nothing to dismiss.
     */
    private WeakReference<LoadingDialog> dialogRef = new WeakReference<>(null);

    public LoadingObserver(LoadingDialog dialog){
        dialogRef = new WeakReference<>(dialog);
    }

    public LoadingObserver() {

    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        // Serializes every item to JSON and logs it at error level before handling it.
        Log.e("MMMMM", "onNext: " + new Gson().toJson(t) );
        // T must be a ResultBean, or this cast throws ClassCastException.
        ResultBean bean = (ResultBean) t;
        if(bean.isSuccess()){
            onData(t);
        }else {
            ErrorHandler.handleErrorCode(bean.getStatus());
        }

        // Dismissal comes after onData, so the dialog stays up while the subclass handles the
        // data.
        dismissDialog();
    }

    @Override
    public void onError(Throwable e) {
        // The error is not passed to subclasses; only the dialog is dismissed.
        dismissDialog();
    }

    @Override
    public void onComplete() {
        dismissDialog();
    }

    /** Dismisses the dialog, if it is still there. */
    private void dismissDialog() {
        LoadingDialog dialog = dialogRef.get();
        if(dialog!=null){
            dialog.dismiss();
        }
    }

    public abstract void onData(T e);

}
