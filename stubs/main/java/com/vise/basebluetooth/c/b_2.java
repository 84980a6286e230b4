package com.vise.basebluetooth.c;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vise.basebluetooth.b.c;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the basebluetooth library, which no registry serves: the receiver of a Bluetooth
 * scan's broadcasts, handing each found device, and at the end all of them, to its callback.
 */
public class b_2 extends BroadcastReceiver {
    private final c<BluetoothDevice> callback;
    private final List<BluetoothDevice> found = new ArrayList<>();

    public b_2(c<BluetoothDevice> callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null && !found.contains(device)) {
                found.add(device);
                callback.a(device);
            }
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
            callback.a(new ArrayList<>(found));
            callback.a();
            found.clear();
        }
    }
}
