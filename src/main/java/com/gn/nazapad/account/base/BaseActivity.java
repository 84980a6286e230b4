/*
 * Sets the subclass's layout in onCreate, then calls initView, initPresenter and setupServices in
 * that order, so the presenter and services can use the views. bindLifecycle ties an Observable to
 * a subject that fires in onDestroy, which ends the stream there. The loading dialog is made on
 * first use and dismissed on destroy.
 */
package com.gn.nazapad.account.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.gn.nazapad.account.widget.LoadingDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.subjects.PublishSubject;

/**
 * The base of the app's screens: sets the layout, then builds the views, the presenter and the
 * services, in that order; shows the loading dialog; and ends requests bound to it when it is
 * destroyed.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Emits once, in onDestroy, and so ends every stream bound with bindLifecycle at that moment.
     */
    private final PublishSubject<Object> destroyed = PublishSubject.create();
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initView(savedInstanceState);
        initPresenter();
        setupServices();
    }

    protected abstract int getLayoutId();

    protected void initView(Bundle savedInstanceState) {
    }

    protected void initPresenter() {
    }

    protected void setupServices() {
    }

    /** Ends the requests it is composed into when this screen is destroyed. */
    public <T> ObservableTransformer<T, T> bindLifecycle() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // takeUntil completes the stream and disposes its upstream when destroyed emits; a
                // stream subscribed after destroy is not ended this way, since a PublishSubject
                // does not replay.
                return upstream.takeUntil(destroyed);
            }
        };
    }

    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void showLoading() {
        showLoadingDialog();
    }

    public void hideLoading() {
        hideLoadingDialog();
    }

    @Override
    protected void onDestroy() {
        // Signalled before the dialog is dismissed and before the framework's onDestroy, so bound
        // streams stop first.
        destroyed.onNext(this);
        hideLoadingDialog();
        super.onDestroy();
    }
}
