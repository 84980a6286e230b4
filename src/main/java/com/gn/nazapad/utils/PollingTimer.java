/*
 * Checks once a second, starting at once, whether BleManager reports Bluetooth enabled. The first
 * time it does, onReady is called on the Timer's background thread and the Timer is cancelled, so
 * polling starts in the constructor and runs until then.
 */
package com.gn.nazapad.utils;

import java.util.Timer;
import java.util.TimerTask;

public class PollingTimer {

    private SimpleListener listener;

    public PollingTimer(final SimpleListener listener) {
        this.listener = listener;
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (BleManager.getInstance().isBluetoothEnabled()) {
                    listener.onReady(); //回调
                    timer.cancel();//如果有结果了将定时器销毁
                }
            }
        };
        timer.scheduleAtFixedRate(task, 0, 1000);
    }

    public interface Listener {
        void onReady(); // 就绪回调
    }

    public static abstract class SimpleListener implements Listener {
        @Override
        public void onReady() {
        }
    }

}
