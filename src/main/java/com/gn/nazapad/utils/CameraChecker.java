/*
 * Tries Camera.open() and releases any camera it gets; returns false only when opening throws, so
 * a null result still counts as available.
 */
package com.gn.nazapad.utils;

import android.hardware.Camera;

public class CameraChecker {
    public static boolean isCameraAvailable(){
        boolean isSuccess = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
        }catch (Exception e){
            isSuccess = false;
        }
        if (isSuccess && mCamera != null){
            mCamera.release();
        }
        return isSuccess;
    }
}
