package com.vise.basebluetooth.mode;

/**
 * Stand-in for the Bluetooth library's message base class, which no registry serves: the
 * messages the app defines (FileMessage) extend it, and none of them calls a member of it.
 */
public class BaseMessage {
}
