/*
 * All BleManager messages arrive on one main-looper Handler. The switch, the delayed bind and the
 * page check therefore all run on the main thread and share expectedPages without locks. The
 * smart-page broadcast sets how many pages to wait for and starts checkPages, which polls until
 * that many page ends are in. savePages then cuts the points into strokes and pages, and savePage
 * draws each page onto an off-screen MySurface1View to write its image, its note file and its row.
 * Connection state reaches the screens only through broadcasts and the shared IApplication flags.
 */
package com.gn.nazapad.service;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.gn.nazapad.IApplication;
import com.gn.nazapad.R;
import com.gn.nazapad.entity.PointEntity;
import com.gn.nazapad.utils.BleManager;
import com.gn.nazapad.utils.Constants;
import com.gn.nazapad.utils.DatabaseUtils;
import com.gn.nazapad.utils.PacketUtils;
import com.gn.nazapad.utils.PrefUtils;
import com.gn.nazapad.utils.ScreenScale;
import com.gn.nazapad.view.MySurface1View;

import java.util.ArrayList;
import java.util.List;

/**
 * The service the main screens start, and stop when they close, for the pen's connection. It
 * gives BleManager its handler and turns its messages into the broadcasts the screens wait for;
 * it binds each pen that connects to the logged-in account, looks for the saved pen again after
 * the link drops, and saves the pages the pen sends from its memory.
 */
public class BLEService extends Service {
    /** Time for the pen's services to be found after it connects, before the bind is written. */
    private static final long BIND_DELAY_MS = 1000;
    /**
     * Polling period of checkPages while the pen's memory is still arriving.
     */
    private static final long PAGE_CHECK_MS = 500;

    /** The pages the pen announced; its memory is saved once that many page ends have come. */
    private long expectedPages;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            BleManager ble = BleManager.getInstance();
            switch (msg.what) {
                case Constants.MSG_DEVICE_FOUND:
                    BluetoothDevice device = (BluetoothDevice) msg.obj;
                    sendBroadcast(new Intent(Constants.ACTION_UPDATE_DEVICE_LIST)
                            .putExtra("name", device.getName()).putExtra("address", device.getAddress()));
                    break;
                case Constants.MSG_CONNECTED:
                    // The scan that found this pen stops, so it does not keep running during the
                    // session.
                    ble.stopScan();
                    sendBroadcast(new Intent(Constants.ACTION_CONNECTED_ONE_DEVICE));
                    postDelayed(bind, BIND_DELAY_MS);
                    break;
                case Constants.MSG_DISCONNECTED:
                    IApplication.penBound = false;
                    // A transfer cut off by the drop starts again from its first packet; a packet
                    // left half read would swallow the first frame after reconnecting.
                    ble.receiveBuffer = null;
                    IApplication.uploadedPoints.clear();
                    sendBroadcast(new Intent(Constants.ACTION_STOP_CONNECT));
                    // Without a saved pen address, or with Bluetooth off, there is nothing to look
                    // for, so no scan starts.
                    if (PrefUtils.getBleMacAddress() != null && ble.isBluetoothEnabled()) {
                        // The scan connects again when it sees the saved pen.
                        ble.stopScan();
                        ble.startScan();
                    }
                    break;
                case Constants.MSG_BIND_SUCCESS:
                    IApplication.penBound = true;
                    sendBroadcast(new Intent(Constants.ACTION_BIND_SUCCESS));
                    break;
                case Constants.MSG_BIND_FAIL:
                    // The pen is bound to another account.
                    forgetThePen();
                    sendBroadcast(new Intent(Constants.ACTION_BIND_FAIL));
                    break;
                case Constants.MSG_UNBIND_SUCCESS:
                    // Unlike a failed bind, a successful unbind also tells the screens that the
                    // connection has stopped.
                    forgetThePen();
                    sendBroadcast(new Intent(Constants.ACTION_STOP_CONNECT));
                    break;
                case Constants.MSG_UNBIND_FAIL:
                    sendBroadcast(new Intent(Constants.ACTION_UNBIND_FAIL));
                    break;
                case Constants.MSG_UNBIND_NULL:
                    sendBroadcast(new Intent(Constants.ACTION_UNBIND_NULL));
                    break;
                default:
                    break;
            }
        }
    };

    private final Runnable bind = new Runnable() {
        @Override
        public void run() {
            // When the packet is null, nothing is written to the pen and penBound is left as it
            // was.
            byte[] packet = PacketUtils.buildBindPacket(BLEService.this);
            if (packet != null) {
                BleManager.getInstance().writePacket(packet);
            }
        }
    };

    /** Counts the page ends come so far, and saves the pages once all have come. */
    private final Runnable checkPages = new Runnable() {
        @Override
        public void run() {
            int ends = 0;
            // The list is counted under its own lock, so the count sees a consistent list while
            // points may still be added.
            synchronized (IApplication.uploadedPoints) {
                for (PointEntity point : IApplication.uploadedPoints) {
                    if (point.getX() == -2) {
                        ends++;
                    }
                }
            }
            // For example, with expectedPages at 3 and two -2 points so far, the check runs again
            // in 500 ms. The third -2 lets savePages run once.
            if (ends < expectedPages) {
                handler.postDelayed(this, PAGE_CHECK_MS);
                return;
            }
            savePages();
            // Main1Activity's saving dialog closes when this is set.
            IApplication.penPagesSaved = true;
        }
    };

    private final BroadcastReceiver smartPageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives -1. Any value of 0 or less means there is nothing to wait for,
            // so no check starts.
            expectedPages = intent.getLongExtra(Constants.EXTRA_SMART_PAGE_DATE_SIZE, -1);
            if (expectedPages > 0) {
                // Removing the check first keeps a repeated broadcast from running two polling
                // loops at once.
                handler.removeCallbacks(checkPages);
                handler.post(checkPages);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // From here on, BleManager's messages arrive on this main-looper handler.
        BleManager.getInstance().setHandler(handler);
        registerReceiver(smartPageReceiver, new IntentFilter(Constants.ACTION_RECEIVE_SMART_PAGE_DATE));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending bind, a page check and any queued message, so none of them runs after
        // the service is gone.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(smartPageReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void forgetThePen() {
        IApplication.penBound = false;
        // Used both when another account owns the pen and after a successful unbind.
        PrefUtils.removeKey(this, Constants.KEY_DEVICE_NAME_AND_MAC);
        BleManager.getInstance().closeGatt();
    }

    /**
     * Each page of the pen's memory ends in a (-2, -2) point and each stroke in an up point
     * (state 3); every page becomes a smart page with its image, its row and its strokes.
     */
    private void savePages() {
        List<PointEntity> points;
        synchronized (IApplication.uploadedPoints) {
            // Copies and clears under the lock in one step, so points that arrive afterwards
            // belong to the next transfer and are never saved twice.
            points = new ArrayList<>(IApplication.uploadedPoints);
            IApplication.uploadedPoints.clear();
        }
        List<List<PointEntity>> strokes = new ArrayList<>();
        List<PointEntity> stroke = new ArrayList<>();
        // Each page is keyed by time plus its index. For three pages saved at 1000 ms, the keys
        // are 1000, 1001 and 1002, named page 1, 2 and 3, so pages of one transfer never share a
        // key.
        long time = System.currentTimeMillis();
        int page = 0;
        for (PointEntity point : points) {
            if (point.getX() != -2) {
                stroke.add(point);
                // An up point closes the current stroke. Points before it stay in stroke until
                // that happens.
                if (point.getState() == 3) {
                    strokes.add(stroke);
                    stroke = new ArrayList<>();
                }
            } else if (!strokes.isEmpty()) {
                savePage(time + page, getString(R.string.pen_page, ++page), strokes);
                strokes = new ArrayList<>();
            }
        }
    }

    private void savePage(long time, String name, List<List<PointEntity>> strokes) {
        MySurface1View surface = new MySurface1View(this, null);
        // Uses the size last recorded for a drawing view through ScreenScale, falling back to the
        // display size when none has been recorded yet.
        int width = ScreenScale.viewWidth > 0 ? ScreenScale.viewWidth : getResources().getDisplayMetrics().widthPixels;
        int height = ScreenScale.viewHeight > 0 ? ScreenScale.viewHeight : getResources().getDisplayMetrics().heightPixels;
        // The surface is never attached to a window, so it is laid out by hand to give it a size
        // before drawing.
        surface.layout(0, 0, width, height);
        for (List<PointEntity> stroke : strokes) {
            surface.drawStroke(stroke);
        }
        // The image is named by the page time, the same key used for its note file and its row.
        surface.saveImage(String.valueOf(time));
        DatabaseUtils.insertDB(time, name, strokes, true);
    }
}
