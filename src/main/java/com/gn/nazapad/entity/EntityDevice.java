/*
 * A mutable holder of a pen's name and address. Both are null until set, and nothing here checks
 * the address format.
 */
package com.gn.nazapad.entity;

/**
 * A pen: its Bluetooth name and address.
 */
public class EntityDevice {
    private String name;
    private String address;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
