package com.vise.basebluetooth.callback;

import java.util.List;

/**
 * Stand-in for the basebluetooth library, which no registry serves: hears of the devices a
 * Bluetooth scan finds.
 */
public interface IScanCallback<T> {
    /** A device was found. */
    void discoverDevice(T device);

    /** The scan finished with these devices. */
    void scanFinish(List<T> devices);

    /** The scan timed out; called at the end of every scan, after scanFinish. */
    void scanTimeout();
}
