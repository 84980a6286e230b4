/*
 * Keeps one Bluetooth LE link to a pen and turns its notifications into app events, through a
 * single shared instance. initAdapter must succeed first. A scan then reports each device to the
 * registered Handler as MSG_DEVICE_FOUND, and calls connectDevice when the device's address
 * matches the name#address saved in preferences. gattCallback reports link changes, enables
 * notifications on FFF6 of the FFF0 service once services are found, and parses every notification
 * into bind replies, lock state, version data or pen points, collecting multi-notification point
 * batches as hex text in receiveBuffer. Status-frame points go to IApplication.pendingPoints,
 * batch points to IApplication.uploadedPoints, and writes go out only while connectionState equals
 * STATE_CONNECTED.
 */
package com.gn.nazapad.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.gn.nazapad.IApplication;
import com.gn.nazapad.R;
import com.gn.nazapad.entity.EntityDevice;
import com.gn.nazapad.entity.PointEntity;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

//蓝牙连接的核心
public class BleManager {
    public String logTag = "logparse";
    private BluetoothDevice bluetoothDevice;
    public Handler handler;
    public BluetoothAdapter adapter;
    private BleManager() {

    }

    private static BleManager instance = null;

    /**
     * Creates the manager on the first call and returns that same object on every later one; the
     * private constructor leaves this as the only way to get it.
     */
    public static BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    /**
     * Returns false when the device lacks the BLE feature or has no adapter; startScan and
     * stopScan use adapter without a null check, so this must have returned true before they are
     * called.
     */
    public boolean initAdapter() {
        if (!IApplication.instance.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        }
        BluetoothManager bluetoothManager = (BluetoothManager) IApplication.instance.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = bluetoothManager.getAdapter();
        return adapter != null;
    }

    /**
     * The scan callbacks return early while this is null, but the connect, disconnect and reply
     * paths post to it directly, so set it before connectDevice.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Only asks the stack to drop the link and keeps gatt; the STATE_DISCONNECTED that follows
     * reaches onConnectionStateChange, which then closes it.
     */
    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    /**
     * Disconnects, closes and nulls the shared gatt, so the next connectDevice takes the
     * new-connection path through connectGatt instead of gatt.connect().
     */
    public void closeGatt() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;

        }
    }

    public void releaseGatt() {
        if (gatt != null) {
            // Release resources
            gatt.close(); // 重要：释放连接资源
            gatt = null;
        }
    }

    /**
     * Starts classic discovery and an LE scan together; LE results arrive in leScanCallback, and
     * stopScan passes that same callback object so stopLeScan can match it.
     */
    public void startScan() {
        adapter.startDiscovery();
        adapter.startLeScan(leScanCallback);
    }

    public void stopScan() {
        adapter.cancelDiscovery();
        adapter.stopLeScan(leScanCallback);
    }

    public boolean isBluetoothEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Returns false without an adapter; otherwise it returns whether the enable or disable request
     * was started, not the adapter's final state.
     */
    public boolean setBluetoothEnabled(boolean enabled) {
        if (adapter != null) {
            if (enabled) {
                return adapter.enable();
            } else {
                return adapter.disable();
            }
        }
        return false;
    }

    private int retryCount = 0;

    private String deviceName, address;

    /**
     * Returns true once a connection is requested, not when it is up; the outcome arrives in
     * onConnectionStateChange. penBound is cleared and currentDevice set even when this
     * returns false.
     */
    public boolean connectDevice(EntityDevice device) {
        IApplication.penBound = false;
        currentDevice = device;
        // These locals shadow the fields, which still hold the device of the last new connection.
        String address = device.getAddress();
        String deviceName = device.getName();
        if (adapter != null) {
            // Same address as that last new connection with gatt still open: reuse it through
            // gatt.connect(); if that returns false the method falls through to return false
            // without opening a new gatt.
            if (this.address != null && address.equals(this.address)
                    && gatt != null) {
                if (gatt.connect()) {
                    return true;
                }
            } else {
                BluetoothDevice remoteDevice = adapter.getRemoteDevice(address);
                if (remoteDevice == null) {
                    return false;
                }
                // address and deviceName are stored only on this path and are what
                // onConnectionStateChange reports and saves. A gatt still open to another device
                // is closed first, so it does not keep its client slot.
                closeGatt();
                gatt = remoteDevice.connectGatt(IApplication.instance, false,
                        gattCallback);
                this.address = address;
                this.deviceName = deviceName;
                return true;
            }
        }
        return false;
    }

    // 发现设备回调
    public com.vise.basebluetooth.callback.IScanCallback<BluetoothDevice> connectCallback = new com.vise.basebluetooth.callback.IScanCallback<BluetoothDevice>() {
        @Override
        public void discoverDevice(BluetoothDevice device) {
            // Acts only while IApplication.isPremium is set, and leScanCallback only while it is
            // not, so at most one of the two paths reports a device.
            if(IApplication.isPremium) {
                if (handler == null) {
                    return;
                }

                Message message = new Message();
                message.what = Constants.MSG_DEVICE_FOUND;
                message.obj = device;
                String deviceNameAndMac = PrefUtils.getString(Constants.KEY_DEVICE_NAME_AND_MAC, null);

                // The saved value is name + "#" + address, so the MAC follows the last '#'.
                if (deviceNameAndMac != null && device.getAddress().equals(deviceNameAndMac.substring(deviceNameAndMac.lastIndexOf('#') + 1))) {
                    // connectDevice runs before the message is posted, and every later hit on the
                    // saved address calls it again, which then takes the gatt.connect() reuse path
                    // while gatt is open.
                    BleManager.this.connectDevice(parseDeviceInfo(deviceNameAndMac));
                }

                handler.sendMessage(message);
            }
        }

        @Override
        public void scanFinish(List<BluetoothDevice> devices) {

        }

        @Override
        public void scanTimeout() {

        }

    };

    /**
     * Static and shared by all the methods here; the gatt parameters of the callbacks shadow it,
     * while closeGatt, enableNotifications and the send methods use this field.
     */
    private static BluetoothGatt gatt;

    //Ble搜索扫描
    BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, final int rssi, byte[] scanRecord) {
            if(!IApplication.isPremium) {
                if (handler == null)
                    return;

                Message message = new Message();
                message.what = Constants.MSG_DEVICE_FOUND;
                message.obj = bluetoothDevice;
                String dataStr = HexUtils.toHexString(scanRecord);
                // Devices whose raw scan record does not begin with this hex prefix are dropped
                // before any auto-connect or message.
                if (!dataStr.startsWith("0201060302F0FF")) {
                    return;
                }
                String deviceNameAndMac = PrefUtils.getString(Constants.KEY_DEVICE_NAME_AND_MAC, null);

                if (deviceNameAndMac != null && bluetoothDevice.getAddress().equals(deviceNameAndMac.substring(deviceNameAndMac.lastIndexOf('#') + 1))) {
                    BleManager.this.connectDevice(parseDeviceInfo(deviceNameAndMac));
                }
                handler.sendMessage(message);

            }
        }
    };

    //特征值改变回调
    private int lastPenState = -1;
    public long lastConnectTime = 0;
    /**
     * Last point made by addLastPoint; handleDataPacket checks its state to skip a touch-up that
     * follows another.
     */
    private PointEntity lastPoint;

    public BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            List<BluetoothGattService> services = gatt.getServices();
            enableNotifications(services);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // 接收解析操作
            byte[] receive = characteristic.getValue();

            // Hex dump for the log only: each byte is masked to 0-255 and padded to two digits, so
            // 0xA5 gives "a5" and 0x0B gives "0b".
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < receive.length; i++) {
                String hexString = Integer.toHexString(receive[i] & 0xFF);
                if (hexString.length() <= 1)
                    hexString = '0' + hexString;
                sb.append(hexString);
            }
            Log.d("status", "接收消息" + sb.toString());

            // The five exact six-byte replies are matched before the handler null check and before
            // any open batch, so they are never taken as batch data; a successful bind also saves
            // name#address.
            if (Arrays.equals(receive, Constants.CMD_DEVICE_ID_RESPONSE)) {
                PrefUtils.saveString(Constants.KEY_DEVICE_NAME_AND_MAC, deviceName + "#" + address);
                handler.sendEmptyMessage(Constants.MSG_BIND_SUCCESS);
            } else if (Arrays.equals(receive, Constants.CMD_DEVICE_ID_RESPONSE_ALT)) {
                handler.sendEmptyMessage(Constants.MSG_BIND_FAIL);
            } else if (Arrays.equals(receive, Constants.CMD_RESPONSE_13_0)) {
                handler.sendEmptyMessage(Constants.MSG_UNBIND_SUCCESS);
            } else if (Arrays.equals(receive, Constants.CMD_RESPONSE_13_1)) {
                handler.sendEmptyMessage(Constants.MSG_UNBIND_FAIL);
            } else if (Arrays.equals(receive, Constants.CMD_RESPONSE_13_2)) {
                handler.sendEmptyMessage(Constants.MSG_UNBIND_NULL);
            } else {
                if (handler == null)
                    return;

                // While a batch is open, every other notification is appended as its continuation
                // whatever its first bytes; the batch is parsed when a fragment shorter than 19
                // bytes arrives or the buffer reaches the length isValidLength expects.
                if (receiveBuffer != null && receiveBuffer.length() != 0) { // 接收buffer不为空
                    receiveBuffer.append(HexUtils.encodeHex(receive));
                    if (receive.length < 19) { // 最后一条点信息
                        handleBufferedPacket();
                    } else if (isValidLength(receiveBuffer.length(), packetLength)) {
                        handleBufferedPacket();
                    }
                } else if (receive.length >= 5 && (receive[0] & 0xFF) == 0xA5 && (receive[1] & 0xFF) == 0x01 && (receive[2] & 0xFF) == 0x01 && (receive[4] & 0xFF) == 0x00) {
                    // Frame A5 01 01 xx 00: xx 0 sets IApplication.isSelectionLocked, 1 clears it,
                    // any other value leaves it as it was.
                    switch (receive[3]) {
                        case 0x00:
                            IApplication.isSelectionLocked=true;
                            break;
                        case 0x01:
                            IApplication.isSelectionLocked=false;

                            break;
                        default:
                            break;
                    }
                } else if (receive.length >= 7 && (receive[0] & 0xFF) == 0xA5 && (receive[1] & 0xFF) == 0x04 && (receive[2] & 0xFF) == 0x03 && (receive[6] & 0xFF) == 0x00) {
                    // 版本信息响应
                    String firmware = String.valueOf(receive[3]);
                    // Frame A5 04 03 with byte 6 zero: firmware is byte 3 as signed decimal and
                    // battery is byte 5, so bytes 5 and 80 save "5", the hardware text, then
                    // "#80"; the broadcast has no extras, so receivers read the saved preference.
                    String hardware = StringUtils.byteToHex(receive[4]);
                    byte batteryLevel = receive[5];

                    Intent intent = new Intent(Constants.ACTION_RECEIVE_MESSAGE); // 发送广播
                    PrefUtils.saveString(Constants.KEY_LAST_VERSION_POWER_LEVEL, firmware + hardware + "#" + batteryLevel);
                    IApplication.instance.sendBroadcast(intent);
                } else if (receive.length >= 3 && (receive[0] & 0xFF) == 0xA5 && (receive[1] & 0xFF) == 0x02 && (receive[2] & 0xFF) == 0x0E) {
                    // 状态数据
                    if (receive.length >= 14 && (receive[3] & 0xFF) == 0x57 && (receive[5] & 0xFF) == 0x69 && (receive[10] & 0xFF) == 0x68 && (receive[13] & 0xFF) == 0x41) {
                        // A status frame with these bytes at 3, 5, 10 and 13 adds the (-2, -2)
                        // marker point; any other goes to handleStatusPacket for one or two pen
                        // samples.
                        addPoint(-2, -2, -1, -1, 0, 0);
                    } else
                        handleStatusPacket(receive);
                } else if (receive.length >= 8 && (receive[0] & 0xFF) == 0xA5 && (receive[1] & 0xFF) == 0x03 && (receive[2] & 0xFF) == 0x04 && (receive[7] & 0xFF) == 0x00) {
                    // 智能盒码响应
                    long date = (receive[3] & 0xFF) | ((receive[4] & 0xFF) << 8) | ((receive[5] & 0xFF) << 16) | ((receive[6] & 0xFF) << 24);
                    // date is bytes 3 to 6 little-endian, e.g. 10 27 00 00 gives 0x2710 = 10000. A
                    // second A5 0B header at byte 9 starts a batch here, with its length byte at
                    // 11 and the whole notification buffered.
                    if (receive.length > 11 && (receive[9] & 0xFF) == 0xA5 && (receive[10] & 0xFF) == 0x0B) {
                        packetLength = receive[11] & 0xFB;
                        receiveBuffer = new StringBuffer();
                        receiveBuffer.append(HexUtils.encodeHex(receive));
                    }
                    Intent intent = new Intent(Constants.ACTION_RECEIVE_SMART_PAGE_DATE); // 发送广播
                    intent.putExtra(Constants.EXTRA_SMART_PAGE_DATE_SIZE, date);
                    IApplication.instance.sendBroadcast(intent);
                } else if (receive.length >= 3 && (receive[0] & 0xFF) == 0xA5 && (receive[1] & 0xFF) == 0x0B) {
                    // A batch starting in its own notification takes its length byte at 2, and 9
                    // zero bytes (18 hex chars) are prepended so the A5 0B header sits at the same
                    // buffer offset as in the combined frame above; handleBufferedPacket then
                    // strips one fixed 12-byte prefix for both.
                    packetLength = receive[2] & 0xFB;
                    if (receiveBuffer != null) receiveBuffer = null;
                    receiveBuffer = new StringBuffer();
                    receiveBuffer.append("000000000000000000" + HexUtils.encodeHex(receive));
                    // A first fragment shorter than 18 bytes is the whole batch and is parsed at
                    // once; a longer one waits for continuations.
                    if (receive.length < 18) { // 最后一条点信息
                        handleBufferedPacket();
                    }
                }
            }
        }

        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        }

        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        }

        public void onReadRemoteRssi(BluetoothGatt gatt, int status, int newRssi) {

        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {

        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.d("blestatus", "old:" + status + ",new:" + newState);
            // Any non-success status is treated as a disconnect whatever newState says.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // Set before the Handler is told, so sends are allowed at once, but until
                    // service discovery finishes getService returns null and they return false.
                    connectionState = STATE_CONNECTED;
                    Intent intent = new Intent(Constants.ACTION_STOP_BLESCAN);
                    IApplication.instance.sendBroadcast(intent);
                    Message message = new Message();
                    message.what = Constants.MSG_CONNECTED;
                    Bundle bundle = new Bundle();
                    bundle.putString("address", BleManager.this.address);
                    bundle.putString("name", BleManager.this.deviceName);
                    message.obj = bundle;
                    handler.sendMessage(message);
                    gatt.discoverServices();
                    // 保存设备信息
                    PrefUtils.saveString(Constants.KEY_DEVICE_NAME_AND_MAC, deviceName + "#" + address);
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // closeGatt nulls the field before releaseGatt runs, so the next connectDevice
                    // goes through connectGatt again.
                    closeGatt();
                    connectionState = STATE_DISCONNECTED;
                    handler.sendEmptyMessage(Constants.MSG_DISCONNECTED);
                    releaseGatt();
                }
            } else {
                closeGatt();
                connectionState = STATE_DISCONNECTED;
                handler.sendEmptyMessage(Constants.MSG_DISCONNECTED);
                releaseGatt();
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            byte[] bs = descriptor.getValue();
        }

        ;

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        }

        ;

    };

    /**
     * Walks all services and enables local notification on each FFF6 characteristic inside FFF0,
     * using the static gatt; UUIDs are compared as strings ignoring case.
     */
    public void enableNotifications(List<BluetoothGattService> services) {
        for (BluetoothGattService service : services) {
            String serviceUuid = service.getUuid().toString();
            if (serviceUuid.equalsIgnoreCase(Constants.SERVICE_UUID_FFF0)) {
                List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                for (BluetoothGattCharacteristic characteristic : characteristics) {
                    String characteristicUuid = characteristic.getUuid().toString();
                    if (characteristicUuid.equalsIgnoreCase(Constants.CHARACTERISTIC_UUID_FFF6)) {
                        gatt.setCharacteristicNotification(characteristic, true);
                    }
                }
            }
        }
    }

    /**
     * Plain int fields, not constants; connectionState starts at 0, matching neither, so every
     * send returns false until the first successful connect.
     */
    public int STATE_CONNECTED = 10;
    public int STATE_DISCONNECTED = 11;
    public int connectionState = 0;

    /**
     * Writes packet to FFF6 and returns whether the write was accepted; false when not connected,
     * when gatt is null, or when the FFF0 service or FFF6 characteristic is not found.
     */
    public boolean sendPacket(byte[] packet) {
        if (connectionState != STATE_CONNECTED || gatt == null) {
            return false;
        }

        boolean success = false;

        BluetoothGattService gattService = gatt
                .getService(UUID.fromString(Constants.SERVICE_UUID_FFF0));
        if (gattService != null) {
            BluetoothGattCharacteristic gattCharacteristic = gattService
                    .getCharacteristic(UUID
                            .fromString(Constants.CHARACTERISTIC_UUID_FFF6));
            if (gattCharacteristic != null) {
                gatt.setCharacteristicNotification(gattCharacteristic, true);
                gattCharacteristic.setValue(packet);
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < packet.length; i++) {
                    String hexString = Integer.toHexString(packet[i] & 0xFF);
                    if (hexString.length() <= 1)
                        hexString = '0' + hexString;
                    sb.append(hexString);
                }
                Log.d("status", "发送消息" + sb.toString());
                success = gatt.writeCharacteristic(gattCharacteristic);
            }
        }

        return success;
    }

    /**
     * Same checks as sendPacket, but writes the string to FFF7, enabling notification on FFF7 too,
     * and logs the result under logTag.
     */
    public boolean sendString(String string) {
        if (connectionState != STATE_CONNECTED || gatt == null) {
            return false;
        }

        boolean success = false;
        BluetoothGattService gattService = gatt
                .getService(UUID.fromString(Constants.SERVICE_UUID_FFF0));
        if (gattService != null) {
            BluetoothGattCharacteristic gattCharacteristic = gattService
                    .getCharacteristic(UUID
                            .fromString(Constants.CHARACTERISTIC_UUID_FFF7));
            if (gattCharacteristic != null) {
                gatt.setCharacteristicNotification(gattCharacteristic, true);
                gattCharacteristic.setValue(string);
                success = gatt.writeCharacteristic(gattCharacteristic);
                Log.d(logTag, "" + success);
            }
        }
        return success;
    }

    public boolean writePacket(byte[] packet) {
        if (connectionState != STATE_CONNECTED || gatt == null) {
            return false;
        }
        boolean success = false;
        BluetoothGattService gattService = gatt
                .getService(UUID.fromString(Constants.SERVICE_UUID_FFF0));
        if (gattService != null) {
            BluetoothGattCharacteristic gattCharacteristic = gattService
                    .getCharacteristic(UUID
                            .fromString(Constants.CHARACTERISTIC_UUID_FFF6));
            if (gattCharacteristic != null) {
                gatt.setCharacteristicNotification(gattCharacteristic, true);
                gattCharacteristic.setValue(packet);
                success = gatt.writeCharacteristic(gattCharacteristic);
            }
        }
        return success;
    }

    // 处理笔的点击状态
    private void handleStatusPacket(byte[] receive) {
        // A 12-byte frame carries one sample, x and y at bytes 3-6 and pen state at 9; a 19-byte
        // frame adds a second 7 bytes later, at 10-13 and 16; other lengths are dropped.
        if (receive.length == 12) {
            handlePenState(receive[3], receive[4], receive[5], receive[6], receive[9]);
        } else if (receive.length == 19) {
            handlePenState(receive[3], receive[4], receive[5], receive[6], receive[9]);
            handlePenState(receive[10], receive[11], receive[12], receive[13], receive[16]);
        }
    }

    private void handlePenState(byte x1, byte x2, byte y1, byte y2, byte penState) {
        // 分析笔上/下点
        int isTip = penState & 0x03;
        // x and y are little-endian 16-bit values, e.g. x1 0x34 and x2 0x12 give 0x1234 = 4660, so
        // they range 0 to 65535.
        int x = (x1 & 0xFF) | ((x2 & 0xFF) << 8);
        int y = (y1 & 0xFF) | ((y2 & 0xFF) << 8);

        // Tip 2 adds state 1 on first contact and 2 while down; tip 0 after contact adds one state
        // 3; other tip values add nothing. lastPenState stores x, which is never -1, so only -1
        // marks the pen as up.
        if (isTip == 0x02) {
            addPoint(x, y, lastPenState != -1 ? 2 : 1, ResourceUtils.getColor(R.color.pen_color_black), 1, 1); // 状态为touchdown
            lastPenState = x;
        } else if (isTip == 0x00 && lastPenState != -1) { // 有笔落下，现在笔尖没接触纸
            addPoint(x, y, 3, ResourceUtils.getColor(R.color.pen_color_black), 1, 1); // 状态为touchup
            lastPenState = -1;
        }
    }

    public long lastReceiveTime = 0;
    /**
     * Hex text of the batch being collected, two chars per byte; null or empty means no batch is
     * open.
     */
    public StringBuffer receiveBuffer;
    public long packetCount;
    public long timestamp;
    /**
     * Length byte of the open batch with bit 2 cleared by & 0xFB; only isValidLength reads it.
     */
    private int packetLength = 0;

    // 点阵码缓存数据
    // 点阵数据读取解析
    private void handleDataPacket(byte[] packet) {
        // 保存接收到的点
        lastReceiveTime = System.currentTimeMillis();
        // Each record is 7 bytes: x at 0-1 and y at 2-3 little-endian, byte 4 (12 or more gives a
        // marker point), and the pen type in the low two bits of byte 6.
        int packetSize = 7;

        int mimaLength = packet.length / packetSize;
        // A payload that is not a whole number of records, e.g. 22 bytes, is dropped with no ACK;
        // 21 bytes gives 3 records.
        if (packet.length % packetSize != 0) {
            receiveBuffer = null;
            return;
        }

        for (int i = 0; i < mimaLength; i++) {
            packetCount++;
            byte[] codePacket = new byte[packetSize];
            System.arraycopy(packet, i * packetSize, codePacket, 0,
                    packetSize);

            int type = (codePacket[6] & 0x03);
            int x = (codePacket[0] & 0xFF) | ((codePacket[1] & 0xFF) << 8);
            int y = (codePacket[2] & 0xFF) | ((codePacket[3] & 0xFF) << 8);
            if ((codePacket[4] & 0xFF) >= 12) {
                addLastPoint(-2, -2, -1, -1, 0, 0);
            } else if (type == 0x02) {

                addLastPoint(x, y, 2,
                        ResourceUtils.getColor(R.color.pen_color_black), 1, 1);
            } else if (type == 0x00) {
                if ((codePacket[0] & 0xFF) == 0x57
                        && (codePacket[1] & 0xFF) == 0x65
                        && (codePacket[2] & 0xFF) == 0x69
                        && (codePacket[3] & 0xFF) == 0x53) { // WeiS
                    addLastPoint(-2, -2, -1, -1, 0, 0);
                } else if ((codePacket[0] & 0xFF) == 0x68 && (codePacket[1] & 0xFF) == 0x61 && (codePacket[2] & 0xFF) == 0x6E && (codePacket[3] & 0xFF) == 0x41) { //hanA
                } else {
                    // A touch-up directly after another touch-up is skipped; lastPoint carries
                    // over between batches, so this holds across them too.
                    if (lastPoint != null && lastPoint.getState() == 3) {
                        continue;
                    }
                    addLastPoint(x, y, 3,
                            ResourceUtils.getColor(R.color.pen_color_black), 1, 1); // 状态为touchup
                }
            }
        }
        // 最后发送一个ACK响应包
        try {
            // The ACK follows only a batch that passed the record-size check; clearing
            // receiveBuffer afterwards makes the next notification match frame headers again.
            sendPacket(Constants.CMD_SMART_PAGE_ACK);
        } catch (Exception e) {
            e.printStackTrace();
        }
        receiveBuffer = null;
    }

    // 发送笔状态查询命令
    private void sendStatusQuery() {
        try {
            if (isBluetoothEnabled()) {
                sendPacket(Constants.CMD_STATUS_QUERY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private EntityDevice currentDevice;

    /**
     * The address follows the last '#', as a name may hold '#' too.
     */
    private EntityDevice parseDeviceInfo(String deviceNameAndMac) {
        // Both saves in this class write name + "#" + address, so saved values hold '#'; without
        // one, lastIndexOf gives -1 and substring(0, -1) throws.
        int split = deviceNameAndMac.lastIndexOf('#');
        EntityDevice device = new EntityDevice();
        device.setName(deviceNameAndMac.substring(0, split));
        device.setAddress(deviceNameAndMac.substring(split + 1));
        return device;
    }

    /**
     * Strips the first 24 hex chars (12 bytes: 9 prefix bytes, A5 0B and the length byte) and the
     * last 12 (6 bytes); a 78-char buffer yields chars 24 to 66, 21 bytes or 3 records. Under 36
     * chars the buffer is dropped.
     */
    private void handleBufferedPacket() {
        int end = receiveBuffer.length() - (6 * 2);
        if (end < 6 * 4) {
            receiveBuffer = null;
            return;
        }
        byte[] packet = HexUtils.decodeHex(receiveBuffer.substring(6 * 4, end));
        handleDataPacket(packet);
    }

    /**
     * True when the buffer holds packetLength plus 14 bytes as hex, e.g. packetLength 28 needs (28
     * + 14) * 2 = 84 chars.
     */
    private boolean isValidLength(int actual, int expected) {
        return (expected + 5 + 9) * 2 == actual;
    }

    /**
     * Queues the point in IApplication.pendingPoints only while smartPageEnabled, otherwise drops
     * it; unlike addLastPoint it leaves lastPoint unchanged, and an exception from the add is
     * printed and swallowed.
     */
    private void addPoint(int x, int y, int state, int color, int penwidth, int intype) {
        PointEntity object = new PointEntity();
        object.setX(x);
        object.setY(y);
        object.setState(state);
        object.setColor(color);
        object.setPenwidth(penwidth);
        object.setIntype(intype);
        try {

            if (IApplication.smartPageEnabled) {
                IApplication.pendingPoints.add(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always adds to IApplication.uploadedPoints and records the point in lastPoint, which
     * handleDataPacket reads for its touch-up check; a failing add is printed and swallowed.
     */
    private void addLastPoint(int x, int y, int state, int color, int
            penwidth, int intype) {
        PointEntity object = new PointEntity();
        object.setX(x);
        object.setY(y);
        object.setState(state);
        object.setColor(color);
        object.setPenwidth(penwidth);
        object.setIntype(intype);
        lastPoint = object;
        try {
            IApplication.uploadedPoints.add(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
