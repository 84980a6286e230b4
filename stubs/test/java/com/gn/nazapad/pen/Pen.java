/*
 * Construction points Robolectric's device shadow at onNewGatt, so each connectGatt made while in
 * range builds the FFF0 service. It keeps that gatt, the app's callback and FFF6 as current,
 * installs a Forwarder and posts the connection. The Forwarder reposts the shadow's callbacks and
 * passes a copy of each written value to onWrite, which answers through notifyApp. Queued chunks
 * are dropped if the current gatt has changed by the time they run. Four 7-byte records fill 28
 * bytes of a 37-byte packet, which goes out as notifications of 20 and 17 bytes.
 */
package com.gn.nazapad.pen;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the smart pen, a device that can't be had here: it plays the GATT peer on
 * Robolectric's Bluetooth shadows. It advertises to running LE scans, accepts connections while in
 * range, serves service FFF0 with FFF6 (the app's commands in, the pen's frames out as
 * notifications of at most 20 bytes) and FFF7 (a string there renames the pen), and answers bind,
 * unbind, mode, sync and version commands. In real-time mode (mode 1) a stroke goes out as one
 * status frame a point; otherwise it is kept in memory pages, which a version query sends as data
 * packets, one more for each ACK. Every frame ends with the sum of its earlier bytes; written
 * frames with a wrong sum are ignored. Callbacks reach the app on the main looper, never inside
 * the call that caused them, and none reaches a closed gatt.
 */
public class Pen {
    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID DATA = UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb");
    private static final UUID NAME = UUID.fromString("0000fff7-0000-1000-8000-00805f9b34fb");
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final byte[] PAGE_END = {0x57, 0x65, 0x69, 0x53, 0, 0, 0};
    private static final int RECORDS_PER_PACKET = 4;
    private static final int NOTIFICATION_SIZE = 20;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;
    private final String address;
    private String name;
    private boolean inRange = true;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic data;
    private byte[] boundKey;
    private int mode;
    private int firmware = 1, hardware = 1, battery = 100;
    private final List<byte[]> received = new ArrayList<>();
    /** Records of the current page, then the ended pages, each closed by PAGE_END. */
    private ByteArrayOutputStream page = new ByteArrayOutputStream();
    private final List<byte[]> pages = new ArrayList<>();
    /** The packets of a transfer under way, the next one to send, and how many pages it holds. */
    private List<byte[]> transfer;
    private int nextPacket, transferPages;

    public Pen(String name, String address) {
        this.name = name;
        this.address = address;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGatt);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    /** Hands one advertisement (flags, service FFF0, the name) to every running LE scan. */
    public void advertise() {
        inRange = true;
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.write(new byte[]{0x02, 0x01, 0x06, 0x03, 0x02, (byte) 0xF0, (byte) 0xFF}, 0, 7);
        record.write(nameBytes.length + 1);
        record.write(0x09);
        record.write(nameBytes, 0, nameBytes.length);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            scan.onLeScan(device, -60, record.toByteArray());
        }
    }

    /** Goes out of range: the link is lost, and no connection is taken until advertise(). */
    public void drop() {
        inRange = false;
        if (isConnected()) {
            shadowOf(gatt).notifyDisconnection(address);
        }
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected() && !shadowOf(gatt).isClosed();
    }

    public String name() {
        return name;
    }

    /** The bind key as ten decimal digits, two a byte, or null when unbound. */
    public String boundKey() {
        if (boundKey == null) {
            return null;
        }
        StringBuilder digits = new StringBuilder();
        for (byte b : boundKey) {
            digits.append(String.format("%02d", b & 0xFF));
        }
        return digits.toString();
    }

    public void setVersion(int firmware, int hardware, int battery) {
        this.firmware = firmware;
        this.hardware = hardware;
        this.battery = battery;
    }

    /** Points as {x, y}: sent as status frames in real-time mode while connected, else stored. */
    public void writeStroke(int[][] points) {
        boolean live = mode == 1 && isConnected();
        for (int i = 0; i < points.length; i++) {
            int x = points[i][0], y = points[i][1];
            if (live) {
                int state = i < points.length - 1 ? 0x02 : 0x00;
                notifyApp(frame(0xA5, 0x02, 0x0E, x & 0xFF, x >> 8 & 0xFF, y & 0xFF, y >> 8 & 0xFF, 0, 0, state, 0));
            } else {
                page.write(record(x, y, 0x02), 0, 7);
            }
        }
        if (!live && points.length > 0) {
            int[] last = points[points.length - 1];
            page.write(record(last[0], last[1], 0x00), 0, 7);
        }
    }

    /** Ends the current memory page; an empty one is not kept. */
    public void turnPage() {
        if (page.size() > 0) {
            page.write(PAGE_END, 0, PAGE_END.length);
            pages.add(page.toByteArray());
            page = new ByteArrayOutputStream();
        }
    }

    /** Every frame the app wrote to FFF6, in order. */
    public List<byte[]> received() {
        return received;
    }

    private void onNewGatt(BluetoothGatt newGatt) {
        if (!inRange) {
            return;
        }
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic dataCharacteristic = new BluetoothGattCharacteristic(DATA,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        dataCharacteristic.addDescriptor(new BluetoothGattDescriptor(CCC,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(dataCharacteristic);
        service.addCharacteristic(new BluetoothGattCharacteristic(NAME,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(newGatt).addDiscoverableService(service);
        gatt = newGatt;
        app = shadowOf(newGatt).getGattCallback();
        data = dataCharacteristic;
        shadowOf(newGatt).setGattCallback(new Forwarder(newGatt, app));
        main.post(() -> shadowOf(newGatt).notifyConnection(address));
    }

    /** A write from the app, read as it arrives. */
    private void onWrite(BluetoothGatt from, BluetoothGattCharacteristic characteristic, byte[] value) {
        if (from != gatt || !isConnected() || value == null) {
            return;
        }
        if (characteristic.getUuid().equals(NAME)) {
            name = new String(value, StandardCharsets.UTF_8);
            shadowOf(device).setName(name);
            return;
        }
        received.add(value);
        if (value.length < 2 || value[value.length - 1] != sum(value, value.length - 1)) {
            return;
        }
        int command = value[1] & 0xFF;
        if ((command == 0x1E || command == 0x1D) && value.length == 10 && value[2] == 5) {
            byte[] key = Arrays.copyOfRange(value, 3, 8);
            boolean same = Arrays.equals(key, boundKey);
            if (command == 0x1E) {
                if (boundKey == null || same) {
                    boundKey = key;
                    notifyApp(frame(0xA5, 0x0E, 0x01, 0x00, 0x00));
                } else {
                    notifyApp(frame(0xA5, 0x0E, 0x01, 0x01, 0x00));
                }
            } else if (boundKey == null) {
                notifyApp(frame(0xA5, 0x0D, 0x01, 0x02, 0x00));
            } else if (same) {
                boundKey = null;
                notifyApp(frame(0xA5, 0x0D, 0x01, 0x00, 0x00));
            } else {
                notifyApp(frame(0xA5, 0x0D, 0x01, 0x01, 0x00));
            }
        } else if (command == 0x11 && value.length == 6) {
            mode = value[3] & 0xFF;
            notifyApp(frame(0xA5, 0x01, 0x01, mode, 0x00));
        } else if (command == 0x14) {
            notifyApp(versionFrame());
        } else if (command == 0x13) {
            notifyApp(versionFrame());
            startTransfer();
        } else if (command == 0x19 && value.length == 6 && (value[3] & 0xFF) == 0xAA && transfer != null) {
            nextPacket++;
            if (nextPacket < transfer.size()) {
                notifyApp(transfer.get(nextPacket));
            } else {
                pages.subList(0, transferPages).clear();
                transfer = null;
            }
        }
    }

    private byte[] versionFrame() {
        return frame(0xA5, 0x04, 0x03, firmware, hardware, battery, 0x00);
    }

    /** The page count, then the first packet; the page being written is ended first. */
    private void startTransfer() {
        turnPage();
        transferPages = pages.size();
        int n = transferPages;
        notifyApp(frame(0xA5, 0x03, 0x04, n & 0xFF, n >> 8 & 0xFF, n >> 16 & 0xFF, n >> 24 & 0xFF, 0x00));
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        for (byte[] stored : pages) {
            records.write(stored, 0, stored.length);
        }
        byte[] all = records.toByteArray();
        transfer = new ArrayList<>();
        for (int start = 0, number = 1; start < all.length; start += 7 * RECORDS_PER_PACKET, number++) {
            int length = Math.min(7 * RECORDS_PER_PACKET, all.length - start);
            byte[] packet = new byte[length + 9];
            packet[0] = (byte) 0xA5;
            packet[1] = 0x0B;
            packet[2] = (byte) (length + 4);
            System.arraycopy(all, start, packet, 3, length);
            for (int i = 0; i < 4; i++) {
                packet[length + 3 + i] = (byte) (number >> 8 * i);
            }
            transfer.add(frame(Arrays.copyOf(packet, packet.length - 1)));
        }
        nextPacket = 0;
        if (transfer.isEmpty()) {
            transfer = null;
        } else {
            notifyApp(transfer.get(0));
        }
    }

    private static byte[] record(int x, int y, int state) {
        return new byte[]{(byte) x, (byte) (x >> 8), (byte) y, (byte) (y >> 8), 0, 0, (byte) state};
    }

    /** The bytes followed by their checksum. */
    private static byte[] frame(int... bytes) {
        byte[] out = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            out[i] = (byte) bytes[i];
        }
        return frame(out);
    }

    private static byte[] frame(byte[] bytes) {
        byte[] out = Arrays.copyOf(bytes, bytes.length + 1);
        out[bytes.length] = sum(bytes, bytes.length);
        return out;
    }

    /** The sum of the first length bytes, & 0xFF. */
    private static byte sum(byte[] bytes, int length) {
        int sum = 0;
        for (int i = 0; i < length; i++) {
            sum += bytes[i];
        }
        return (byte) sum;
    }

    /** Sends the frame to the current gatt in notifications of at most 20 bytes. */
    private void notifyApp(byte[] frame) {
        BluetoothGatt to = gatt;
        BluetoothGattCallback callback = app;
        BluetoothGattCharacteristic characteristic = data;
        for (int start = 0; start < frame.length; start += NOTIFICATION_SIZE) {
            byte[] chunk = Arrays.copyOfRange(frame, start, Math.min(frame.length, start + NOTIFICATION_SIZE));
            main.post(() -> {
                if (to == gatt && isConnected()) {
                    characteristic.setValue(chunk);
                    callback.onCharacteristicChanged(to, characteristic);
                }
            });
        }
    }

    /** Forwards the shadow's callbacks for one gatt to the app's own, on the main looper, unless closed. */
    private class Forwarder extends BluetoothGattCallback {
        private final BluetoothGatt of;
        private final BluetoothGattCallback to;

        Forwarder(BluetoothGatt of, BluetoothGattCallback to) {
            this.of = of;
            this.to = to;
        }

        private void post(Runnable call) {
            main.post(() -> {
                if (!shadowOf(of).isClosed()) {
                    call.run();
                }
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            post(() -> to.onConnectionStateChange(gatt, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            post(() -> to.onServicesDiscovered(gatt, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue() == null ? null : characteristic.getValue().clone();
            post(() -> to.onCharacteristicWrite(gatt, characteristic, status));
            onWrite(of, characteristic, value);
        }
    }
}
