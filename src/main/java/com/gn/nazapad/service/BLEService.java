package com.gn.nazapad.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service the main screens start, and stop when they close, for the pen's connection.
 */
public class BLEService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
