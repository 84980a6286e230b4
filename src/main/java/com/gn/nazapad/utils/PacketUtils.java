/*
 * Builds the 10-byte bind and unbind command packets from the key returned by
 * UserManager.getBindKey(), and computes their trailing checksum byte. Both packets share one
 * layout: 0xA5, a command byte (0x1E bind, 0x1D unbind), length 5, five key bytes, a zero byte,
 * then the checksum. A blank key yields null.
 */
package com.gn.nazapad.utils;

import android.content.Context;

import com.gn.nazapad.account.manager.UserManager;

public class PacketUtils {
    public static byte[] buildBindPacket(Context context){
        //手机绑定：A5 1E 05 XX XX XX XX XX 00 CS
        String bindKey = UserManager.getBindKey();
        if(StringUtils.isBlankValue(bindKey))
            return null;

        byte[] dataPacket = new byte[10];
        dataPacket[0] = (byte) 0xA5;
        dataPacket[1] = 0x1E;
        dataPacket[2] = 5;
        // Skips the key's first two characters and parses each following pair as a decimal number,
        // e.g. "42" becomes byte 42 (0x2A); index 8 is never written and stays 0.
        for (int i = 0; i < 5; i++) {
            int value = Integer.parseInt(bindKey.substring(i*2+2, i*2+4));
            dataPacket[3+i] = (byte) (value & 0xFF);
        }
        byte CS = checksum(dataPacket);
        dataPacket[9] = CS;
        return dataPacket;
    }

    public static byte[] buildUnbindPacket(Context context){
        //解除绑定： A5 1D 05 XX XX XX XX XX 00 CS
        String bindKey = UserManager.getBindKey();
        if(StringUtils.isBlankValue(bindKey))
            return null;

        byte[] dataPacket = new byte[10];
        dataPacket[0] = (byte) 0xA5;
        dataPacket[1] = 0x1D;
        dataPacket[2] = 5;
        for (int i = 0; i < 5; i++) {
            int value = Integer.parseInt(bindKey.substring(i*2+2, i*2+4));
            dataPacket[3+i] = (byte) (value & 0xFF);
        }
        byte CS = checksum(dataPacket);
        dataPacket[9] = CS;
        return dataPacket;
    }

    public static byte checksum(byte[] packetArray) {
        int sum = 0;
        int length = packetArray.length - 1;
        // Sums each byte except the last (the checksum slot) as a signed value, and the 0xFF mask
        // makes this equal to an unsigned sum mod 256; e.g. A5, 1E, 05 with zeros elsewhere gives
        // -91 + 30 + 5 = -56, masked to 200 (0xC8).
        for (int i = 0; i < length; i++) {
            sum = sum + packetArray[i];
        }
        sum = sum & 0xFF;
        return (byte) sum;
    }
}
