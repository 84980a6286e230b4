/*
 * Wraps Retrofit calls in RxJava 2 Flowables. It unwraps server responses into data or a
 * ServerException, uploads files through API methods found by reflection while merging progress
 * events into the response stream, and downloads URLs to local files. Every API object comes from
 * the static ServiceFactory passed to setService, so setService must run before createService or
 * any upload or download. The resulting streams subscribe on the io scheduler and deliver on the
 * Android main thread.
 */
package com.gn.nazapad.utils;

import com.jimi_wu.easyrxretrofit.exception.ServerException;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.FlowableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MultipartBody.Part;
import okhttp3.ResponseBody;

import org.reactivestreams.Publisher;

public class RxRequest {
    /**
     * Shared by every call through createService; null until setService runs.
     */
    private static ServiceFactory service;

    public static void setService(ServiceFactory service) {
        RxRequest.service = service;
    }

    public static <T> T createService(Class<T> tClazz){
        // Builds a new implementation of the given API interface from the service's Retrofit
        // instance on each call.
        return service.getRetrofit().create(tClazz);
    }

    /**
     * 将查询回来的数据与错误信息分离
     */
    public static <T> FlowableTransformer<com.jimi_wu.easyrxretrofit.model.BaseModel<T>, T> unwrapResponse() {
        return new FlowableTransformer<com.jimi_wu.easyrxretrofit.model.BaseModel<T>, T>() {
            @Override
            public Publisher<T> apply(@io.reactivex.annotations.NonNull Flowable<com.jimi_wu.easyrxretrofit.model.BaseModel<T>> upstream) {
                return upstream
                        .flatMap(new Function<com.jimi_wu.easyrxretrofit.model.BaseModel<T>, Publisher<T>>() {
                            @Override
                            public Publisher<T> apply(@io.reactivex.annotations.NonNull com.jimi_wu.easyrxretrofit.model.BaseModel<T> response) throws Exception {
                                // A successful response becomes a one-item stream of its result;
                                // an error response becomes a ServerException carrying the
                                // server's message and error code, which ends the stream.
                                if(!response.isError())
                                    return toObservable(response.getResult());
                                else
                                    return Flowable.error(new ServerException(response.getMsg(), response.getErrorCode()));
                            }

                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * 将Object转成Flowable
     */
    public static <T> Flowable<T> toObservable(T data){
        return Flowable.create(new FlowableOnSubscribe<T>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull FlowableEmitter<T> emitter) throws Exception {
                try{
                    // RxJava 2 rejects null items, so null data reaches subscribers as an error
                    // instead of a value.
                    emitter.onNext(data);
                    emitter.onComplete();
                }catch (Exception e){
                    emitter.onError(e);
                }
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * 上传文件
     *
     * @param file 上传的文件
     * @param method 请求的接口方法
     * @param otherParams 其它参数
     * @return Flowable
     */
    public static <T> Flowable<Object> uploadFile(File file, Class<T> tClazz, String method, Object... otherParams) {
        // Progress is measured against the file's length; the request body pushes upload progress
        // into this listener, which feeds flowProgressInfo.
        com.jimi_wu.easyrxretrofit.upload.UploadOnSubscribe listener = new com.jimi_wu.easyrxretrofit.upload.UploadOnSubscribe(file.length());
        Flowable<Object> flowProgressInfo = Flowable.create(listener, BackpressureStrategy.BUFFER);

        com.jimi_wu.easyrxretrofit.upload.UploadRequestBody requestBody = new com.jimi_wu.easyrxretrofit.upload.UploadRequestBody(file);
        requestBody.setUploadOnSubscribe(listener);

        // The form field name is always "upload", and the file's own name is sent as the file
        // name.
        Part part = Part.createFormData("upload", file.getName(), requestBody);
        T api = createService(tClazz);
        try {
            //分别取出请求接口的所有参数的类型和对应的值,添加对应的上传文件Part
            Class<?>[] classes = new Class<?>[otherParams.length + 1];
            Object[] objects = new Object[otherParams.length + 1];
            // The lookup signature is the runtime classes of otherParams in order, then Part.
            // getMethod needs exact matches, so an Integer argument will not find a method
            // declared with int. A null argument throws here and comes back as Flowable.error.
            classes[otherParams.length] = Part.class;
            objects[otherParams.length] = part;
            for (int i = 0; i < otherParams.length; i++) {
                classes[i] = otherParams[i].getClass();
                objects[i] = otherParams[i];
            }

            //利用反射获取对应的请求接口方法
            Method apiMethod = tClazz.getMethod(method, classes);
            Object result = apiMethod.invoke(api, objects);

            if (result instanceof Flowable) {
                Flowable<Object> observable = (Flowable<Object>) result;
                // Progress events and the API response are merged into one stream of Object, so
                // subscribers must tell them apart by type.
                return Flowable.merge(flowProgressInfo, observable)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return Flowable.error(e);
        }

        // Reached when the invoked method returns something other than a Flowable; code -2 marks
        // this case.
        return Flowable.error(new ServerException("no upload method found or api service error", -2));
    }

    /**
     * 上传文件
     *
     * @param uploadFiles   上传文件列表
     * @param fileMaps      上传的文件名映射,key:上传的真实文件名;value:传给服务器的文件名
     * @param tClazz        接口定义类
     * @param method        接口方法名
     * @param otherParams   其它参数
     * @return Flowable
     */
    public static <T> Flowable<Object> uploadFiles(ArrayList<File> uploadFiles, HashMap<String, String> fileMaps, Class<T> tClazz, String method, Object... otherParams){
        long totalSize = 0;
        // The combined size of all files drives a single progress listener that every part reports
        // into.
        for (File uploadFile : uploadFiles) {
            totalSize += uploadFile.length();
        }
        com.jimi_wu.easyrxretrofit.upload.UploadOnSubscribe fileUploadObserver = new com.jimi_wu.easyrxretrofit.upload.UploadOnSubscribe(totalSize);
        Flowable<Object> flowProgressInfo = Flowable.create(fileUploadObserver, BackpressureStrategy.BUFFER);

        ArrayList<Part> parts = new ArrayList<>();
        for (File uploadFile : uploadFiles) {
            com.jimi_wu.easyrxretrofit.upload.UploadRequestBody requestBody = new com.jimi_wu.easyrxretrofit.upload.UploadRequestBody(uploadFile);
            requestBody.setUploadOnSubscribe(fileUploadObserver);
            // The name sent to the server comes from fileMaps, keyed by the real file name, e.g. a
            // local "a.jpg" mapped to "x.jpg" is uploaded as "x.jpg"; a file with no entry gets a
            // null name.
            Part part = Part.createFormData("upload", fileMaps.get(uploadFile.getName()), requestBody);
            parts.add(part);
        }

        T api = createService(tClazz);
        try {
            //分别取出请求接口的所有参数的类型和对应的值,添加对应的上传文件Part
            Class<?>[] classes = new Class<?>[otherParams.length + 1];
            Object[] objects = new Object[otherParams.length + 1];
            // The parts list is passed as the last argument, so the interface method's last
            // parameter must be declared exactly as ArrayList.
            classes[otherParams.length] = ArrayList.class;
            objects[otherParams.length] = parts;
            for (int i = 0; i < otherParams.length; i++) {
                classes[i] = otherParams[i].getClass();
                objects[i] = otherParams[i];
            }

            //利用反射获取对应的请求接口方法
            Method apiMethod = tClazz.getMethod(method, classes);
            Object result = apiMethod.invoke(api, objects);

            if (result instanceof Flowable) {
                Flowable<Object> observable = (Flowable<Object>) result;
                return Flowable.merge(flowProgressInfo, observable)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return Flowable.error(e);
        }

        return Flowable.error(new ServerException("no upload method found or api service error", -2));
    }

    public static Flowable<Object> download(String url) {
        // Saves to the default download path under a name derived from the URL.
        return downloadToPath(url, null, null);
    }

    /** 下载文件
     * @param downloadUrl 下载链接
     * @param filePath 文件保存的路径,null:默认路径
     * @param fileName 文件名称
     * @return Flowable
     */
    public static Flowable<Object> downloadToPath(String downloadUrl, final String filePath, final String fileName) {
        // A null or whitespace-only path falls back to FileUtils.getDefaultDownLoadPath(), and a blank
        // name to FileUtils.getDefaultDownLoadFileName(downloadUrl).
        String localPath = filePath == null || filePath.trim().equals("")
                ? com.jimi_wu.easyrxretrofit.utils.FileUtils.getDefaultDownLoadPath()
                : filePath;
        String localName = fileName == null || fileName.trim().equals("")
                ? com.jimi_wu.easyrxretrofit.utils.FileUtils.getDefaultDownLoadFileName(downloadUrl)
                : fileName;
        com.jimi_wu.easyrxretrofit.download.DownLoadTransformer downloadInfo = new com.jimi_wu.easyrxretrofit.download.DownLoadTransformer(localPath, localName);

        // The service is created and the request started only when the stream is subscribed,
        // inside flatMap; DownLoadTransformer then handles the response body for the chosen path
        // and name.
        return Flowable.just(downloadUrl)
                .flatMap(new Function<String, Publisher<ResponseBody>>() {
                    @Override
                    public Publisher<ResponseBody> apply(@io.reactivex.annotations.NonNull String s) throws Exception {
                        return createService(com.jimi_wu.easyrxretrofit.download.DownLoadService.class).startDownLoad(s);
                    }
                })
                .compose(downloadInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
