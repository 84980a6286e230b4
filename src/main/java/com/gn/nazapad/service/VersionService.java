/*
 * A Retrofit declaration: each @Query parameter becomes a query pair, and the path is resolved
 * against the Retrofit base url.
 */
package com.gn.nazapad.service;

import com.gn.nazapad.account.bean.ResultBean;
import com.gn.nazapad.entity.ResponseEntity;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Asks the server for the app's latest version:
 * GET version/getVersionInfo?platform=Android&version=1.0&packageName=com.gn.nazapad
 * (platform, the installed version name and the package name). It answers a ResultBean whose
 * resultData is a ResponseEntity: {"status":200,"resultData":{"version":"1.1","url":"/x.apk"}},
 * the url a path on the same server.
 */
public interface VersionService {
    /**
     * Retrofit leaves out the query pair of any argument passed as null.
     */
    @GET("version/getVersionInfo")
    Call<ResultBean<ResponseEntity>> getVersionInfo(@Query("platform") String platform,
                                                    @Query("version") String version,
                                                    @Query("packageName") String packageName);
}
