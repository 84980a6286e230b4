/*
 * Runs once as the process starts. It records the application context, a main-looper Handler and
 * the main thread's id, initialises AppUtils, and opens the "note" database with its two DAOs.
 * Then it gives RxRequest a service for the app's server. The rest is static state that the
 * screens read and write directly: the pen's point buffers, note selections and mode flags, which
 * live as long as the process.
 */
package com.gn.nazapad;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.gn.nazapad.entity.PointEntity;
import com.gn.nazapad.greendao.dao.DaoMaster;
import com.gn.nazapad.greendao.dao.DaoSession;
import com.gn.nazapad.greendao.dao.PageEntityDao;
import com.gn.nazapad.greendao.dao.PointEntityDao;
import com.gn.nazapad.utils.AppUtils;
import com.gn.nazapad.utils.Constants;
import com.gn.nazapad.utils.RxRequest;
import com.gn.nazapad.utils.ServiceFactory;
import com.gn.nazapad.utils.ServerHost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The application: sets up the app's directories and holds the state the screens share.
 */
public class IApplication extends Application {

    /**
     * Set in onCreate and null before the Application object is created.
     */
    public static IApplication instance;
    private static Context appContext;
    private static Handler handler;
    private static long mainThreadId;

    /** Opened when the app starts, and again by Main1Activity.initDatabase. */
    public static DaoSession daoSession;
    public static PageEntityDao pageEntityDao;
    public static PointEntityDao pointEntityDao;

    /** Points the pen sends in real-time mode, taken by the writing screens. */
    public static final Queue<PointEntity> pendingPoints = new ConcurrentLinkedQueue<>();
    /** Every point the pen sends, kept for the pages stored in the pen. */
    public static final List<PointEntity> uploadedPoints = Collections.synchronizedList(new ArrayList<PointEntity>());
    /** Positions of the notes selected in a list. */
    public static final List<Integer> selectedPositions = new ArrayList<>();

    public static boolean penPagesSaved;
    public static boolean gridMode;
    public static boolean isSelectionMode;
    public static boolean isEditMode;
    public static boolean isPremium;
    public static boolean isSelectionLocked;
    public static boolean penBound;
    public static boolean smartPageEnabled;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
        // Process.myTid taken on the main thread at startup, so comparing it with a later
        // Process.myTid tells whether that code is on the main thread.
        mainThreadId = Process.myTid();
        AppUtils.init(this);
        // The database opens before the service is set and before any screen starts, so the DAOs
        // are ready for the first screen.
        initDatabase();
        RxRequest.setService(new ServiceFactory(ServerHost.of(Constants.SERVER_URL)));
    }

    /** The database file "note", as Main1Activity opens it, so that every screen finds it open. */
    private void initDatabase() {
        // getWritableDatabase opens or creates the file on the main thread during startup.
        DaoMaster master = new DaoMaster(new DaoMaster.OpenHelper(this, "note").getWritableDatabase());
        daoSession = master.newSession();
        pointEntityDao = daoSession.getPointEntityDao();
        pageEntityDao = daoSession.getPageEntityDao();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Handler getHandler() {
        return handler;
    }

    /** The id of the main thread, taken when the app starts. */
    public static long getMainThreadId() {
        return mainThreadId;
    }
}
