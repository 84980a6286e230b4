/*
 * Each body is saved when its Flowable is subscribed, so a thrown exception reaches onError. A
 * percent is emitted only when the length is known and the whole percent changes, e.g. 100 of 400
 * bytes gives 25.
 */
package com.jimi_wu.easyrxretrofit.download;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.FlowableTransformer;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import org.reactivestreams.Publisher;

/**
 * Stand-in for the easyrxretrofit library, which no registry serves: writes each downloaded body
 * into the given folder under the given name, emitting the percent done as an Integer and then
 * the saved file's path as a String.
 */
public class DownLoadTransformer implements FlowableTransformer<ResponseBody, Object> {
    private final String path;
    private final String name;

    public DownLoadTransformer(String path, String name) {
        this.path = path;
        this.name = name;
    }

    @Override
    public Publisher<Object> apply(Flowable<ResponseBody> upstream) {
        return upstream.flatMap(new Function<ResponseBody, Publisher<Object>>() {
            @Override
            public Publisher<Object> apply(final ResponseBody body) {
                return Flowable.create(new FlowableOnSubscribe<Object>() {
                    @Override
                    public void subscribe(FlowableEmitter<Object> emitter) throws Exception {
                        File file = save(body, emitter);
                        emitter.onNext(file.getAbsolutePath());
                        emitter.onComplete();
                    }
                }, BackpressureStrategy.BUFFER);
            }
        });
    }

    private File save(ResponseBody body, FlowableEmitter<Object> emitter) throws Exception {
        File dir = new File(path);
        dir.mkdirs();
        File file = new File(dir, name);
        long total = body.contentLength();
        long done = 0;
        int percent = -1;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                done += count;
                if (total > 0 && done * 100 / total != percent) {
                    percent = (int) (done * 100 / total);
                    emitter.onNext(percent);
                }
            }
        }
        return file;
    }
}
