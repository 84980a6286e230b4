/*
 * Static helpers around the application Context and main-thread Handler that IApplication returns:
 * resource lookups, running or scheduling Runnables on the main thread, dp/sp/px conversion, popup
 * placement and status bar height. Everything goes through IApplication's static getters, so
 * results depend on what those return at call time.
 */
package com.gn.nazapad.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Process;
import android.view.View;

import com.gn.nazapad.IApplication;

import java.lang.reflect.Field;

public class ResourceUtils {

    /**
     * 获取Context对象
     */
    public static Context getAppContext() {
        return IApplication.getAppContext();
    }

    public static Resources getResources() {
        return getAppContext().getResources();
    }

    public static Bitmap getBitmap(int resId) {
        return BitmapFactory.decodeResource(getResources(), resId);
    }

    public static String getString(int resId) {
        return getResources().getString(resId);
    }

    public static String[] getStringArray(int resId) {
        return getResources().getStringArray(resId);
    }

    public static int getColor(int resId) {
        return getResources().getColor(resId);
    }

    public static Drawable getDrawable(int drawableId) {
        return getResources().getDrawable(drawableId);
    }

    //实际是获取的包名
    public static String getPackageName() {
        return getAppContext().getPackageName();
    }

    public static long getMainThreadId() {
        return IApplication.getMainThreadId();
    }

    public static Handler getMainHandler() {
        return IApplication.getHandler();
    }

    /**
     * 所有跟UI有关的操作都跑主线程的Handler里面去执行
     * 在getHandler().post(...)里面执行,runnable代码块里面
     */
    public static void runOnUiThread(Runnable r) {
        // 如果是主线程，立即执行
        if (Process.myTid() == getMainThreadId()) {
            // When the caller's Linux thread id from Process.myTid() equals the stored main thread
            // id, r runs inline and finishes before this method returns.
            r.run();
        } else {//否则，使用Handler切换到主线程
            // From any other thread r is queued on the main Handler and runs later, so its effects
            // are not yet visible when this method returns.
            getMainHandler().post(r); //post(Runnable)
        }
    }

    // 延时postDelayed
    public static void postDelayed(Runnable r, int time) {
        getMainHandler().postDelayed(r, time);
    }

    // 取消异步任务
    public static void removeCallbacks(Runnable r) {
        // Removes only pending posts of this same Runnable instance, whether queued by
        // runOnUiThread or postDelayed; a run already started is not stopped.
        getMainHandler().removeCallbacks(r);
    }

    /**
     * 根据手机的分辨率从dp的单位转成为px
     */
    public static int dpToPx(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest value for positive input: 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28px. Negative results are truncated toward zero
        // instead.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从px(像素)的单位转成为dp
     */
    public static int pxToDp(float pxValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
     */
    public static int pxToSp(float pxValue) {
        final float fontScale = getResources().getDisplayMetrics().scaledDensity;
        // scaledDensity includes the user's font size setting, so sp conversions change with that
        // setting while dp conversions do not.
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
     */
    public static int spToPx(float spValue) {
        final float fontScale = getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 计算popupWindow的位置
     * 返回[0]为x, 返回[1]为y
     */
    public static int[] calculatePopupPosition(View anchorView, View contentView) {
        int[] offset = new int[2];
        // 获取需要在其后面显示的位置
        int[] achorLocation = new int[2];
        // 获取锚点View的位置
        anchorView.getLocationOnScreen(achorLocation);
        // 获取锚点View的高度
        int anchorHeight = anchorView.getHeight();
        // 获取得到屏幕的高度
        int screenHeight = ResourceUtils.getScreenHeight(anchorView.getContext());
        //获取屏幕宽度
        int screenWidth = ResourceUtils.getScreenWidth(anchorView.getContext());
        // 计算contentView的高度
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        // Measured sizes are valid only after the measure call above; the unspecified spec gives
        // the content's preferred size, not bounded by the screen.
        int contentViewHeight = contentView.getMeasuredHeight();
        int contentViewWidth = contentView.getMeasuredWidth();
        // 下方空间不够时向上弹出
        boolean isNeedShowUp = (screenHeight - achorLocation[1] - anchorHeight) < contentViewHeight;
        // Example: a screen height of 1920 with anchor top 1700 and height 100 leaves 120px below,
        // so a 300px content goes above at y = 1400. x is the same in both branches and aligns the
        // content's right edge with the screen's right edge.
        if (isNeedShowUp) {
            offset[0] = screenWidth - contentViewWidth;
            offset[1] = achorLocation[1] - contentViewHeight;
        } else {
            offset[0] = screenWidth - contentViewWidth;
            offset[1] = achorLocation[1] + anchorHeight;
        }
        return offset;
    }

    /**
     * 获取状态栏的高度
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        try {
            // Reads the status_bar_height resource id from the framework's internal dimen class by
            // reflection and resolves it to pixels; any failure is printed and 0 is returned.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

}
