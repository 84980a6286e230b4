/*
 * Tests `BleManager`'s frame parsing by connecting it to a `Pen` over Robolectric's shadow
 * Bluetooth. `send` writes a command through `BleManager` and idles the main looper so the pen's
 * answers are processed. `deliver` pushes raw notification bytes straight into `gattCallback`.
 * Results are read from several places: the handler's message codes, the static lists and flags on
 * `IApplication`, broadcasts, saved preferences, and the frames the pen received. Because
 * `BleManager` keeps a singleton and a static gatt, and `IApplication` keeps static state, all of
 * it is reset before each test.
 */
package com.gn.nazapad.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.gn.nazapad.IApplication;
import com.gn.nazapad.entity.EntityDevice;
import com.gn.nazapad.entity.PointEntity;
import com.gn.nazapad.pen.Pen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** BleManager's parsing of the pen's frames (job 9), with BleManager connected to the pen stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BleManagerTest {
    private static final String NAME = "Pen-7A31";
    private static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * The bound key is these five numbers written in decimal one after another: 13, 81, 23, 45, 67
     * gives "1381234567".
     */
    private static final int[] KEY = {13, 81, 23, 45, 67};
    /**
     * Shares the first number with `KEY` but differs in the rest, so the pen treats it as a wrong
     * key.
     */
    private static final int[] OTHER_KEY = {13, 90, 0, 0, 1};

    /**
     * Holds `msg.what` for every handler message, in arrival order.
     */
    private final List<Integer> messages = new ArrayList<>();
    private Pen pen;
    private BleManager ble;

    @Before
    public void connectToThePen() {
        // BleManager is a singleton with a static gatt; each test starts with a new one.
        ReflectionHelpers.setStaticField(BleManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BleManager.class, "gatt", null);
        // Also run before the test, so state left by another test class cannot leak in.
        clearSharedState();
        pen = new Pen(NAME, ADDRESS);
        ble = BleManager.getInstance();
        assertTrue(ble.initAdapter());
        // Messages are posted to the main looper, so they only reach this list when `idle` runs.
        ble.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        });
        EntityDevice device = new EntityDevice();
        device.setName(NAME);
        device.setAddress(ADDRESS);
        assertTrue(ble.connectDevice(device));
        // The connection callbacks run on the main looper and must be drained before the pen
        // reports itself connected.
        idle();
        assertTrue(pen.isConnected());
    }

    @After
    public void clearSharedState() {
        IApplication.pendingPoints.clear();
        IApplication.uploadedPoints.clear();
        IApplication.smartPageEnabled = false;
        IApplication.isSelectionLocked = false;
        IApplication.penBound = false;
    }

    @Test
    public void bindAndUnbindAnswersBecomeMessages101To105() {
        // Removing the saved name and address first means the check below proves the bind answer
        // wrote them.
        PrefUtils.removeKey(IApplication.instance, Constants.KEY_DEVICE_NAME_AND_MAC);
        // Drops the messages produced while connecting, so only the bind and unbind answers are
        // counted.
        messages.clear();

        // A 0x1E frame with the right key binds the pen and saves name and address joined by '#'.
        send(keyFrame(0x1E, KEY));
        assertEquals(Arrays.asList(Constants.MSG_BIND_SUCCESS), messages);
        assertEquals(NAME + "#" + ADDRESS, PrefUtils.getString(Constants.KEY_DEVICE_NAME_AND_MAC, null));
        assertEquals("1381234567", pen.boundKey());

        // Sequence: a bind with the wrong key fails, an unbind with the wrong key fails, an unbind
        // with the right key succeeds and clears the key, and a second unbind finds nothing bound.
        send(keyFrame(0x1E, OTHER_KEY));
        send(keyFrame(0x1D, OTHER_KEY));
        send(keyFrame(0x1D, KEY));
        assertNull(pen.boundKey());
        send(keyFrame(0x1D, KEY));
        assertEquals(Arrays.asList(Constants.MSG_BIND_SUCCESS, Constants.MSG_BIND_FAIL, Constants.MSG_UNBIND_FAIL,
                Constants.MSG_UNBIND_SUCCESS, Constants.MSG_UNBIND_NULL), messages);
    }

    @Test
    public void connectingToAnotherPenClosesTheFirstPensGatt() {
        Pen other = new Pen("Pen-7A32", "00:11:22:33:44:66");
        EntityDevice device = new EntityDevice();
        device.setName(other.name());
        device.setAddress("00:11:22:33:44:66");
        // Connecting to a second address must close the first gatt; the first pen reads as
        // disconnected afterwards.
        assertTrue(ble.connectDevice(device));
        idle();
        assertFalse(pen.isConnected());
        assertTrue(other.isConnected());
    }

    @Test
    public void statusFramesQueuePointsOnlyWhileSmartPageEnabled() {
        IApplication.smartPageEnabled = true;
        // `smartPageEnabled` is set before mode 1 is sent; the pen then reports strokes live as
        // 0x02 status frames.
        send(Constants.CMD_SET_MODE_1);
        // an up with no down before it is no point
        deliver(frame(0xA5, 0x02, 0x0E, 9, 0, 9, 0, 0, 0, 0x00, 0));
        // Coordinates arrive as 16-bit little-endian values, so 0x1234 reads as 4660 and 0x0201 as
        // 513; first point state 1, middle 2, last 3.
        pen.writeStroke(new int[][]{{10, 20}, {300, 40}, {0x1234, 0x0201}});
        idle();
        assertPoints(IApplication.pendingPoints, "10,20,1", "300,40,2", "4660,513,3");

        IApplication.pendingPoints.clear();
        // One stroke spans two frames: 1,2 is the first down (1), and 3,4 and then 5,6 continue as
        // moves (2) even across the frame break.
        deliver(frame(0xA5, 0x02, 0x0E, 1, 0, 2, 0, 0, 0, 0x02, 3, 0, 4, 0, 0, 0, 0x02, 0));
        // The up record 7,8 ends the stroke with state 3 and its own coordinates.
        deliver(frame(0xA5, 0x02, 0x0E, 5, 0, 6, 0, 0, 0, 0x02, 7, 0, 8, 0, 0, 0, 0x00, 0));
        assertPoints(IApplication.pendingPoints, "1,2,1", "3,4,2", "5,6,2", "7,8,3");

        IApplication.pendingPoints.clear();
        byte[] pageTurn = frame(0xA5, 0x02, 0x0E, 0x57, 0x65, 0x69, 0x53, 0, 0, 0, 0x68, 0x61, 0x6E, 0x41, 0, 0, 0, 0);
        // A page-turn frame queues a single marker point of -2, -2 with state -1.
        deliver(pageTurn);
        assertPoints(IApplication.pendingPoints, "-2,-2,-1");

        IApplication.pendingPoints.clear();
        // Once smart page is off, neither strokes nor page turns are queued.
        IApplication.smartPageEnabled = false;
        pen.writeStroke(new int[][]{{10, 20}, {30, 40}});
        idle();
        deliver(pageTurn);
        assertPoints(IApplication.pendingPoints);
    }

    @Test
    public void versionFrameSavesFirmwareHardwareHexAndBatteryAndBroadcasts() {
        // Saved as firmware in decimal, hardware in lowercase hex, '#', then battery: 3, 0x1A and
        // 85 give "31a#85".
        pen.setVersion(3, 0x1A, 85);
        shadowOf(IApplication.instance).clearBroadcastIntents();
        send(Constants.CMD_QUERY_SYNC);
        assertEquals("31a#85", PrefUtils.getString(Constants.KEY_LAST_VERSION_POWER_LEVEL, null));
        assertEquals(1, broadcasts(Constants.ACTION_RECEIVE_MESSAGE).size());
    }

    @Test
    public void pageCountFrameBroadcastsTheNumberOfPages() {
        pen.writeStroke(new int[][]{{1, 2}});
        pen.turnPage();
        pen.writeStroke(new int[][]{{3, 4}});
        pen.turnPage();
        shadowOf(IApplication.instance).clearBroadcastIntents();
        send(Constants.CMD_QUERY_VERSION);
        // The answer to the version query carries the number of pages the pen holds, broadcast as
        // a long.
        assertEquals(Arrays.asList(2L), pageCounts());

        shadowOf(IApplication.instance).clearBroadcastIntents();
        // The count is read little-endian from the two bytes after the length: 0x01, 0x02 gives
        // 0x0201 = 513.
        deliver(frame(0xA5, 0x03, 0x04, 0x01, 0x02, 0, 0, 0x00));
        assertEquals(Arrays.asList(513L), pageCounts());

        // a page count with the first packet's start behind it, at byte 9, opens the packet
        IApplication.uploadedPoints.clear();
        shadowOf(IApplication.instance).clearBroadcastIntents();
        int acks = acks();
        byte[] packet = packet(1, record(100, 200, 0x02), record(100, 200, 0x00));
        byte[] first = new byte[20];
        // A page-count frame is 9 bytes including its checksum, and the first 11 bytes of a
        // 23-byte packet fill the notification up to 20.
        System.arraycopy(frame(0xA5, 0x03, 0x04, 0x01, 0, 0, 0, 0x00), 0, first, 0, 9);
        System.arraycopy(packet, 0, first, 9, 11);
        deliver(first);
        assertEquals(Arrays.asList(1L), pageCounts());
        // The packet is still incomplete, so no points are added yet.
        assertPoints(IApplication.uploadedPoints);
        deliver(Arrays.copyOfRange(packet, 11, packet.length));
        // Uploaded records give state 2 for a down and 3 for an up; there is no state 1 here as
        // there is for live status frames.
        assertPoints(IApplication.uploadedPoints, "100,200,2", "100,200,3");
        // Exactly one ACK goes to the pen when a whole packet has been parsed.
        assertEquals(acks + 1, acks());
    }

    @Test
    public void dataPacketsAcrossNotificationsBecomeUploadedPointsWithOneAckEach() {
        // 11 records: packets of 4, 4 and 3, sent as 20 + 17, 20 + 17 and 20 + 10 bytes
        pen.writeStroke(new int[][]{{1, 2}, {3, 4}, {5, 6}});
        pen.writeStroke(new int[][]{{7, 8}});
        pen.turnPage();
        pen.writeStroke(new int[][]{{300, 400}, {0x1234, 0x5678}});
        pen.turnPage();
        send(Constants.CMD_QUERY_VERSION);
        assertPoints(IApplication.uploadedPoints, "1,2,2", "3,4,2", "5,6,2", "5,6,3", "7,8,2", "7,8,3", "-2,-2,-1",
                "300,400,2", "4660,22136,2", "4660,22136,3", "-2,-2,-1");
        // One ACK per packet, and three packets were needed.
        assertEquals(3, acks());

        // the pen's memory is empty after the last ACK
        IApplication.uploadedPoints.clear();
        send(Constants.CMD_QUERY_VERSION);
        assertPoints(IApplication.uploadedPoints);
        // The empty answer adds no ACK.
        assertEquals(3, acks());

        // 6 records end with a packet of 2 (20 + 3 bytes), 5 records with a packet of 1 (16 bytes)
        for (int points = 4; points >= 3; points--) {
            IApplication.uploadedPoints.clear();
            int acks = acks();
            List<String> expected = new ArrayList<>();
            int[][] stroke = new int[points][];
            for (int i = 0; i < points; i++) {
                stroke[i] = new int[]{40 + i, 50 + i};
                expected.add((40 + i) + "," + (50 + i) + ",2");
            }
            // The stroke's up record repeats the last down's coordinates, and `turnPage` adds the
            // page marker after it.
            expected.add((40 + points - 1) + "," + (50 + points - 1) + ",3");
            expected.add("-2,-2,-1");
            pen.writeStroke(stroke);
            pen.turnPage();
            send(Constants.CMD_QUERY_VERSION);
            assertPoints(IApplication.uploadedPoints, expected.toArray(new String[0]));
            // Both 6 and 5 records need two packets (4 + 2 and 4 + 1), hence two ACKs.
            assertEquals(acks + 2, acks());
        }

        // repeated up records give one up point; a last notification of 19 bytes ends the packet by its length
        IApplication.uploadedPoints.clear();
        int acks = acks();
        // After the first up, the next two up records, including the one at 11,11, add no point
        // until a down comes.
        byte[] packet = packet(1, record(9, 9, 0x02), record(9, 9, 0x00), record(9, 9, 0x00), record(11, 11, 0x00));
        // 4 records make a 37-byte packet; splitting it 18 + 19 means the 19-byte notification
        // ends it because it is shorter than 20.
        deliver(Arrays.copyOfRange(packet, 0, 18));
        deliver(Arrays.copyOfRange(packet, 18, packet.length));
        assertPoints(IApplication.uploadedPoints, "9,9,2", "9,9,3");
        assertEquals(acks + 1, acks());
    }

    @Test
    public void malformedPacketLengthsGiveNoPointsAndNoAck() {
        // 8 bytes of records in one notification
        deliver(frame(0xA5, 0x0B, 0x0C, 1, 0, 1, 0, 0, 0, 2, 1, 1, 0, 0, 0, 0));
        // 16 bytes of records over two notifications
        byte[] packet = packet(1, record(1, 1, 0x02), record(2, 2, 0x02));
        byte[] odd = Arrays.copyOf(packet, packet.length + 2);
        // The length field now claims 20 − 4 = 16 record bytes, again not a multiple of 7, spread
        // over two notifications of 20 and 5 bytes.
        odd[2] = 0x14;
        deliver(Arrays.copyOfRange(odd, 0, 20));
        deliver(Arrays.copyOfRange(odd, 20, odd.length));
        // a buffer shorter than a header and a trailer
        deliver(frame(0xA5, 0x0B, 0x0B, 1, 2, 3));
        assertPoints(IApplication.uploadedPoints);
        // None of the three inputs adds a point or sends an ACK.
        assertEquals(0, acks());

        // nothing is left open: the next packet reads as usual
        deliver(packet(2, record(5, 6, 0x02)));
        // The partial packet from the split input was dropped, so packet 2 parses cleanly from its
        // own first byte.
        assertPoints(IApplication.uploadedPoints, "5,6,2");
        assertEquals(1, acks());
    }

    @Test
    public void modeAnswersLockAndUnlockTheSelection() {
        send(Constants.CMD_SET_MODE_0);
        // The answer to mode 0 locks the selection.
        assertTrue(IApplication.isSelectionLocked);
        deliver(frame(0xA5, 0x01, 0x01, 0x02, 0x00));
        // A mode answer with value 0x02 leaves the lock as it is, here locked and below unlocked.
        assertTrue(IApplication.isSelectionLocked);
        send(Constants.CMD_SET_MODE_1);
        // The answer to mode 1 unlocks it.
        assertFalse(IApplication.isSelectionLocked);
        deliver(frame(0xA5, 0x01, 0x01, 0x02, 0x00));
        assertFalse(IApplication.isSelectionLocked);
    }

    private static void idle() {
        // Runs every task queued on the main looper; the pen's answers, the callbacks and the
        // handler messages all run there.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app writes the frame to the pen, and the pen's answers arrive. */
    private void send(byte[] frame) {
        assertTrue(ble.sendPacket(frame));
        idle();
    }

    /** A notification with these bytes, as if the pen had sent it. */
    private void deliver(byte[] bytes) {
        // The first gatt on the pen's address is the one opened while connecting in setup.
        BluetoothGatt gatt = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).getBluetoothGatts().get(0);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
                UUID.fromString(Constants.CHARACTERISTIC_UUID_FFF6),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.setValue(bytes);
        // Calling the callback directly skips the pen, so the test controls every byte, including
        // broken ones.
        ble.gattCallback.onCharacteristicChanged(gatt, characteristic);
        idle();
    }

    /** The bytes followed by their checksum. */
    private static byte[] frame(int... bytes) {
        byte[] out = new byte[bytes.length + 1];
        for (int i = 0; i < bytes.length; i++) {
            out[i] = (byte) bytes[i];
        }
        // The checksum is computed over the whole array while its last slot is still zero, then
        // written into that slot.
        out[bytes.length] = PacketUtils.checksum(out);
        return out;
    }

    private static byte[] keyFrame(int command, int[] key) {
        // Layout: A5, the command, length 5, the five key bytes, 00 and the checksum.
        return frame(0xA5, command, 0x05, key[0], key[1], key[2], key[3], key[4], 0x00);
    }

    private static int[] record(int x, int y, int state) {
        // x and y are split low byte first: 300 gives 0x2C, 0x01; two zero bytes come before the
        // state byte.
        return new int[]{x & 0xFF, x >> 8, y & 0xFF, y >> 8, 0, 0, state};
    }

    /** A5 0B L, the records, the packet number (4 bytes little-endian), 00 and the checksum. */
    private static byte[] packet(int number, int[]... records) {
        // 3 header bytes, 7 per record and 5 trailer bytes; `frame` adds one checksum byte, so 2
        // records make 22 + 1 = 23 bytes.
        int[] bytes = new int[3 + 7 * records.length + 5];
        bytes[0] = 0xA5;
        bytes[1] = 0x0B;
        // The length covers the records plus the 4-byte packet number: 2 records give 18.
        bytes[2] = 7 * records.length + 4;
        for (int i = 0; i < records.length; i++) {
            System.arraycopy(records[i], 0, bytes, 3 + 7 * i, 7);
        }
        // Only the number's lowest byte is set; the other three bytes and the 00 stay zero.
        bytes[3 + 7 * records.length] = number;
        return frame(bytes);
    }

    /**
     * Counts every ACK frame the pen has received since it connected, so tests compare against a
     * count taken earlier.
     */
    private int acks() {
        int acks = 0;
        for (byte[] frame : pen.received()) {
            if (Arrays.equals(frame, Constants.CMD_SMART_PAGE_ACK)) {
                acks++;
            }
        }
        return acks;
    }

    private static List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        // Includes every broadcast since the last `clearBroadcastIntents`, which is why tests
        // clear them before the step they check.
        for (Intent intent : shadowOf(IApplication.instance).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    private static List<Long> pageCounts() {
        List<Long> counts = new ArrayList<>();
        for (Intent intent : broadcasts(Constants.ACTION_RECEIVE_SMART_PAGE_DATE)) {
            // -1 stands for a broadcast with no size extra.
            counts.add(intent.getLongExtra(Constants.EXTRA_SMART_PAGE_DATE_SIZE, -1));
        }
        return counts;
    }

    /** Points as "x,y,state", in order. */
    private static void assertPoints(Collection<PointEntity> points, String... expected) {
        List<String> actual = new ArrayList<>();
        for (PointEntity point : points) {
            actual.add(point.getX() + "," + point.getY() + "," + point.getState());
        }
        // Compares in order, and with no expected strings it asserts that the collection is empty.
        assertEquals(Arrays.asList(expected), actual);
    }
}
