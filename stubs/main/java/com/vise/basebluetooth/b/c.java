package com.vise.basebluetooth.b;

import java.util.List;

/**
 * Stand-in for the basebluetooth library, which no registry serves: hears of the devices a
 * Bluetooth scan finds.
 */
public interface c<T> {
    /** A device was found. */
    void a(T device);

    /** The scan finished with these devices. */
    void a(List<T> devices);

    /** The scan finished. */
    void a();
}
