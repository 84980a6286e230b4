/*
 * Devices are deduplicated per scan; the finish broadcast passes a copy, then clears the list.
 */
package com.vise.basebluetooth.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vise.basebluetooth.callback.IScanCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the basebluetooth library, which no registry serves: the receiver of a Bluetooth
 * scan's broadcasts, handing each found device, and at the end all of them, to its callback.
 */
public class ScanBroadcastReceiver extends BroadcastReceiver {
    private final IScanCallback<BluetoothDevice> callback;
    private final List<BluetoothDevice> found = new ArrayList<>();

    public ScanBroadcastReceiver(IScanCallback<BluetoothDevice> callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null && !found.contains(device)) {
                found.add(device);
                callback.discoverDevice(device);
            }
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
            callback.scanFinish(new ArrayList<>(found));
            callback.scanTimeout();
            found.clear();
        }
    }
}
