/*
 * Extends LoadingObserver's handling. On error it hides the spinner and shows a network error
 * toast; on completion it only hides the spinner.
 */
package com.gn.nazapad.account.base;

import com.gn.nazapad.R;
import com.gn.nazapad.network.ErrorHandler;
import com.gn.nazapad.network.LoadingObserver;

/**
 * A LoadingObserver for a screen that shows its own spinner: hides it when the request ends, and
 * says so when the request failed before an answer came.
 */
public abstract class ViewLoadingObserver<T> extends LoadingObserver<T> {
    private final Runnable hideLoading;

    public ViewLoadingObserver(Runnable hideLoading) {
        this.hideLoading = hideLoading;
    }

    @Override
    public void onError(Throwable e) {
        // The parent's handling runs first, then the spinner is hidden.
        super.onError(e);
        hideLoading.run();
        ErrorHandler.showToast(R.string.network_error);
    }

    @Override
    public void onComplete() {
        super.onComplete();
        hideLoading.run();
    }
}
