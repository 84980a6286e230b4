/*
 * Converts an object to GZIP-compressed Java serialization bytes and back: serialize chains
 * ObjectOutputStream into GZIPOutputStream into a byte array, and deserialize reverses that chain.
 * Both print an IOException (or, when reading, a missing class) and return null, so a null result
 * can mean failure or a serialized null.
 */
package com.gn.nazapad.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class SerializationUtil {
    public static byte[] serialize(Object object) {

        ObjectOutputStream oos = null;
        ByteArrayOutputStream baos = null;
        GZIPOutputStream gzip=null;
        try {

            baos = new ByteArrayOutputStream();

            gzip = new GZIPOutputStream(baos);

            oos = new ObjectOutputStream(gzip);

            oos.writeObject(object);

            oos.flush();
            // Closing oos also closes gzip, which writes the GZIP trailer; toByteArray must come
            // after that or the bytes would be cut short.
            oos.close();
            oos=null;
            gzip.close();
            gzip=null;

            byte[] bytes = baos.toByteArray();
            baos.close();
            baos=null;
            return bytes;

        } catch (IOException e) {

            System.out.println(e);

            return null;

        }

    }

    /**
     * Only bytes in GZIP format get past the GZIPInputStream constructor; anything else throws
     * IOException there and yields null.
     */
    public static Object deserialize(byte[] bytes) {

        ObjectInputStream ois = null;

        ByteArrayInputStream bais = null;
        GZIPInputStream gzip=null;
        try {

            bais = new ByteArrayInputStream(bytes);
            gzip = new GZIPInputStream(bais);
            ois = new ObjectInputStream(gzip);

            Object object = ois.readObject();
            bais.close();
            bais=null;
            gzip.close();
            gzip=null;
            ois.close();
            ois=null;
            return object;

        } catch (ClassNotFoundException e) {

            System.out.println(e);

            return null;

        } catch (IOException e) {

            System.out.println(e);

            return null;

        }

    }
}
