/*
 * UploadRequestBody writes feed onRead; progress before subscribe is counted but not emitted.
 */
package com.jimi_wu.easyrxretrofit.upload;

import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

/**
 * Stand-in for the easyrxretrofit library, which no registry serves: the progress of an upload
 * of the given total size, emitted as the percent sent (an Integer), complete when all is sent.
 */
public class UploadOnSubscribe implements FlowableOnSubscribe<Object> {
    private final long total;
    private long sent;
    private int percent = -1;
    private FlowableEmitter<Object> emitter;

    public UploadOnSubscribe(long total) {
        this.total = total;
    }

    @Override
    public void subscribe(FlowableEmitter<Object> emitter) {
        this.emitter = emitter;
        if (total <= 0) {
            emitter.onComplete();
        }
    }

    /** Called by the request bodies as they write the given number of bytes. */
    synchronized void onRead(long count) {
        sent += count;
        if (emitter == null || total <= 0 || sent * 100 / total == percent) {
            return;
        }
        percent = (int) (sent * 100 / total);
        emitter.onNext(percent);
        if (sent >= total) {
            emitter.onComplete();
        }
    }
}
