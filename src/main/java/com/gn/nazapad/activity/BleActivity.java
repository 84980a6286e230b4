/*
 * Scans for pens and binds one to the logged-in account. A receiver, registered in onCreate and
 * removed in onDestroy, handles three actions. Each found device is added once per address to both
 * the device list and the name adapter. Bind success and bind failure come from BLEService.
 * Tapping a row first checks that a bind packet can be built, then stops the scan, closes any old
 * GATT connection and connects. On failure the scan restarts so the user can pick again.
 */
package com.gn.nazapad.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gn.nazapad.R;
import com.gn.nazapad.entity.EntityDevice;
import com.gn.nazapad.utils.BleManager;
import com.gn.nazapad.utils.Constants;
import com.gn.nazapad.utils.PacketUtils;
import com.gn.nazapad.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen to find and bind a pen: it lists the pens the scan finds and connects to the one
 * tapped, in place of any pen connected before. BLEService binds the pen to the account once it
 * is connected, and the screen closes when the pen has accepted.
 */
public class BleActivity extends AppCompatActivity {
    /**
     * Kept in step with names, index for index, so a tapped list position picks the matching
     * device.
     */
    private final List<EntityDevice> devices = new ArrayList<>();
    private ArrayAdapter<String> names;
    private TextView state;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Constants.ACTION_UPDATE_DEVICE_LIST.equals(action)) {
                String address = intent.getStringExtra("address");
                // Scans report the same pen many times. A repeated address is dropped so each pen
                // appears once.
                for (EntityDevice device : devices) {
                    if (device.getAddress().equals(address)) {
                        return;
                    }
                }
                EntityDevice device = new EntityDevice();
                device.setName(intent.getStringExtra("name"));
                device.setAddress(address);
                devices.add(device);
                // names shows only the device name, so two pens with the same name look alike but
                // keep separate addresses.
                names.add(device.getName());
            } else if (Constants.ACTION_BIND_SUCCESS.equals(action)) {
                ToastUtils.showToastRes(R.string.ble_bind_success);
                finish();
            } else if (Constants.ACTION_BIND_FAIL.equals(action)) {
                state.setText(R.string.ble_bind_fail);
                BleManager.getInstance().startScan();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble);
        state = findViewById(R.id.tv_ble_state);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        names = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.lv_devices);
        list.setAdapter(names);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                connect(devices.get(position));
            }
        });
        IntentFilter filter = new IntentFilter(Constants.ACTION_UPDATE_DEVICE_LIST);
        filter.addAction(Constants.ACTION_BIND_SUCCESS);
        filter.addAction(Constants.ACTION_BIND_FAIL);
        registerReceiver(receiver, filter);
        BleManager ble = BleManager.getInstance();
        // Scanning starts only when BleManager has an adapter, and setBluetoothEnabled(true) is
        // called before the scan.
        if (ble.initAdapter()) {
            ble.setBluetoothEnabled(true);
            ble.startScan();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        // The scan is stopped only while Bluetooth is on. The connection to a chosen pen is left
        // open after this screen closes.
        if (BleManager.getInstance().isBluetoothEnabled()) {
            BleManager.getInstance().stopScan();
        }
    }

    /** The pen is bound with the account's key, so nobody logged in binds none. */
    private void connect(EntityDevice device) {
        if (PacketUtils.buildBindPacket(this) == null) {
            ToastUtils.showToastRes(R.string.ble_login_first);
            return;
        }
        BleManager ble = BleManager.getInstance();
        ble.stopScan();
        // Any earlier pen is disconnected before the new one connects, so only one GATT connection
        // is kept.
        ble.closeGatt();
        ble.connectDevice(device);
        state.setText(getString(R.string.ble_connecting, device.getName()));
    }
}
