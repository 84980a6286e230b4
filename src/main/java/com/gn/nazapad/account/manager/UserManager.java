/*
 * Keeps the logged-in user in a lazily created singleton backed by preferences. getUser reads the
 * saved JSON once, saveUser writes it and replaces the cached copy, and clearUser removes it.
 * saveAccount stores the area code and phone number separately, and getBindKey joins them only
 * while isLoggedIn sees a token. After the first load, the loaded flag stops preferences from
 * being read again, so a value written there outside this class is not seen.
 */
package com.gn.nazapad.account.manager;

import com.gn.nazapad.IApplication;
import com.gn.nazapad.account.bean.LoginBean;
import com.gn.nazapad.utils.PrefUtils;
import com.gn.nazapad.utils.StringUtils;
import com.google.gson.Gson;

/**
 * Holds the logged-in user and keeps it in the app's preferences, so the login outlasts a restart.
 */
public class UserManager {
    /** The logged-in LoginBean as JSON. */
    private static final String KEY_USER = "account_user";
    /** The area code and phone number the user logged in with; the pen's bind key comes from them. */
    private static final String KEY_AREA_CODE = "account_area_code";
    private static final String KEY_PHONE = "account_phone";

    /**
     * Volatile so that the double-checked creation in getInstance hands other threads a fully
     * built object.
     */
    private static volatile UserManager instance;

    private LoginBean user;
    /**
     * Set once preferences have been read or the cache has been overwritten. From then on the user
     * field is taken as it stands, even when it is null.
     */
    private boolean loaded;

    private UserManager() {
    }

    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    /** True when a user with a token is saved. */
    public boolean isLoggedIn() {
        LoginBean bean = getUser();
        return bean != null && !StringUtils.isBlankValue(bean.getToken());
    }

    /** The logged-in user, or an empty one (no token) when nobody is logged in. */
    public synchronized LoginBean getUser() {
        if (!loaded) {
            String json = PrefUtils.getString(KEY_USER, null);
            user = json == null ? null : new Gson().fromJson(json, LoginBean.class);
            loaded = true;
        }
        // Returns a fresh bean with no token instead of null, so callers can call getToken without
        // a null check, and isLoggedIn then reports false.
        return user != null ? user : new LoginBean();
    }

    /** Saves the user as the logged-in one; a null bean is ignored. */
    public synchronized void saveUser(LoginBean bean) {
        if (bean == null) {
            return;
        }
        PrefUtils.saveString(KEY_USER, new Gson().toJson(bean));
        user = bean;
        loaded = true;
    }

    /** Remembers the area code and phone number of the account being logged in. */
    public void saveAccount(String areaCode, String phone) {
        PrefUtils.saveString(KEY_AREA_CODE, areaCode);
        PrefUtils.saveString(KEY_PHONE, phone);
    }

    /** Forgets the user and its account. */
    public synchronized void clearUser() {
        PrefUtils.removeKey(IApplication.getAppContext(), KEY_USER);
        PrefUtils.removeKey(IApplication.getAppContext(), KEY_AREA_CODE);
        PrefUtils.removeKey(IApplication.getAppContext(), KEY_PHONE);
        user = null;
        loaded = true;
    }

    /** Ends the session on this device, e.g. when the server says the token has expired. */
    public void logout() {
        clearUser();
    }

    /**
     * The key that binds the pen to the logged-in account: its area code and phone number run
     * together ("86" + "13812345678"); PacketUtils sends the ten digits after the first two.
     * Null when nobody is logged in.
     */
    public static String getBindKey() {
        if (!getInstance().isLoggedIn()) {
            return null;
        }
        // Missing keys give empty strings, so a logged-in user whose account was never saved gets
        // an empty key, not null.
        return PrefUtils.getString(KEY_AREA_CODE, "") + PrefUtils.getString(KEY_PHONE, "");
    }
}
