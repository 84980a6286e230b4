/*
 * Tests three observer types with synchronous Rx sources and records each callback they make into
 * a list. `answer` builds a `ResultBean` from JSON. `ResultObserver` splits beans by status.
 * `LoadingObserver` passes data on, toasts an error code and closes its dialog. `ApiSubscriber`
 * sends numbers to a progress callback and beans to a result callback, and turns each failure into
 * an error code and message.
 */
package com.gn.nazapad.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.gn.nazapad.IApplication;
import com.gn.nazapad.account.bean.ResultBean;
import com.gn.nazapad.account.widget.LoadingDialog;
import com.google.gson.Gson;
import com.jimi_wu.easyrxretrofit.exception.ServerException;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ObserversTest {

    /**
     * Parses JSON instead of calling setters, so the bean is filled the same way a server reply
     * would be; `resultData` is always "data".
     */
    private static ResultBean answer(int status) {
        return new Gson().fromJson("{\"status\":" + status + ",\"resultData\":\"data\"}", ResultBean.class);
    }

    @Test
    public void resultObserverSplitsSuccessFromFailure() {
        // Every list is compared through `toString`, so call order matters; `just` emits
        // synchronously, so `subscribe` has finished before the assert runs.
        final List<String> calls = new ArrayList<>();
        // Status 200 goes to `handleSuccess` and 1005 to `handleFailure`, one call each, in
        // emission order.
        Observable.just(answer(200), answer(1005)).subscribe(new ResultObserver<ResultBean>() {
            @Override
            protected void handleSuccess(ResultBean e) {
                calls.add("success " + e.getResultData());
            }

            @Override
            protected void handleFailure(ResultBean e) {
                calls.add("failure " + e.getStatus());
            }
        });
        assertEquals("[success data, failure 1005]", calls.toString());
    }

    @Test
    public void loadingObserverHandsOnDataAndToastsAnErrorCode() {
        final List<String> calls = new ArrayList<>();
        // `setupActivity` gives a running activity the dialog can attach to; showing it first
        // means the `assertFalse` below proves the observer closed it.
        LoadingDialog dialog = new LoadingDialog(Robolectric.setupActivity(Activity.class));
        dialog.show();
        Observable.just(answer(200), answer(1005)).subscribe(new LoadingObserver<ResultBean>(dialog) {
            @Override
            public void onData(ResultBean e) {
                calls.add("data " + e.getResultData());
            }
        });
        // Only the 200 answer reaches `onData`; the 1005 answer is not handed on as data.
        assertEquals("[data data]", calls.toString());
        // The 1005 status is shown as this toast text instead.
        assertEquals("Incorrect account or password", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    /** An ApiSubscriber that writes down what it is told. */
    private static class Recorder extends ApiSubscriber<ResultBean> {
        final List<String> calls = new ArrayList<>();

        Recorder() {
            // The application context is what the subscriber checks network state through, as the
            // last test shows by removing the active network.
            super(IApplication.getAppContext());
        }

        @Override
        protected void onError(int errorCode, String errorMessage) {
            calls.add(errorCode + " " + errorMessage);
        }

        @Override
        protected void onResult(ResultBean t) {
            calls.add("result " + t.getStatus());
        }

        @Override
        protected void onCodeResult(Integer code) {
            calls.add("progress " + code);
        }
    }

    @Test
    public void apiSubscriberHandsOnProgressThenResult() {
        Recorder recorder = new Recorder();
        // Typed as `Object` so numbers and a bean share one stream; each `Integer` goes to
        // `onCodeResult` in order and the bean to `onResult`.
        Flowable.<Object>just(40, 100, answer(200)).subscribe(recorder);
        assertEquals("[progress 40, progress 100, result 200]", recorder.calls.toString());
    }

    @Test
    public void apiSubscriberGivesEachErrorItsCode() {
        Recorder recorder = new Recorder();
        // A `ServerException` keeps its own code and message, here 1016 and "expired"; the
        // recorder is reused, so each run appends.
        Flowable.error(new ServerException("expired", 1016)).subscribe(recorder);
        // Any other failure, such as this `IOException`, gets code -2 with the exception's
        // message.
        Flowable.error(new IOException("reset")).subscribe(recorder);
        ConnectivityManager manager = (ConnectivityManager) IApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, even a `ServerException` reports -1 and a fixed message, so the
        // network check comes before the exception type.
        shadowOf(manager).setActiveNetworkInfo(null);
        Flowable.error(new ServerException("expired", 1016)).subscribe(recorder);
        assertEquals("[1016 expired, -2 reset, -1 网络不可用]", recorder.calls.toString());
    }
}
