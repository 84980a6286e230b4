/*
 * Provides file helpers: one checks whether external storage is mounted, the other reads a whole
 * file into memory.
 */
package com.garsazo.lib.upgrade.util;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileUtils {

    /**
     * check storage card whether mounted or not
     */
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
    }


    /**
     * read file to byte array, warning: large files may cause oom
     */
    public static byte[] readFileBytes(String path) throws IOException {
        File f = new File(path);
        // A missing path fails at once with FileNotFoundException, before any stream is opened.
        if (!f.exists()) {
            throw new FileNotFoundException(path);
        }


        // The buffer starts at the file's length, so a normal read does not need to grow it.
        ByteArrayOutputStream os = new ByteArrayOutputStream((int) f.length());
        BufferedInputStream is = null;
        try {
            is = new BufferedInputStream(new FileInputStream(f));
            byte[] buf = new byte[1024];
            int len;
            // Reads up to 1024 bytes at a time until read returns -1. Example: a 2500-byte file is
            // copied as 1024, 1024, then 452 bytes.
            while (-1 != (len = is.read(buf, 0, buf.length))) {
                os.write(buf, 0, len);
            }
            return os.toByteArray();
        } catch (IOException e) {
            // The error is logged and rethrown, so callers still see the failure. The finally
            // block closes the input stream, logging and ignoring any error from that close.
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (null != is) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            os.close();
        }
    }
}
