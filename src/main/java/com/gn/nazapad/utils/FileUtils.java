/*
 * File helpers for the app's note and image storage, plus generic copy, rename, delete, size and
 * byte read/write operations. Note files live under AppUtils.getNoteDir() with a ".note" suffix,
 * and image cache files under AppUtils.getImageDir() with no suffix. groupCacheFiles renames older
 * files whose names contain an underscore into that scheme, and getNoteFile and getCacheFile build
 * the matching paths by plain string concatenation. Most methods report failure through a return
 * value such as false, null, 0 or -1; copyFile is the only method declared to throw.
 */
package com.gn.nazapad.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class FileUtils {
    /**
     * 获取目录下所有后缀的文件
     *
     * @param path
     * @param suffix
     * @return
     */
    public static ArrayList<File> listFilesWithSuffix(String path, String suffix) {
        // Returns null only when path does not exist; an existing directory with no matches, or a
        // path that is a plain file (listFiles gives null), yields an empty list. Subdirectories
        // are searched recursively, and the suffix test is case-sensitive, e.g. ".png" does not
        // match "A.PNG".
        ArrayList<File> filesList = new ArrayList<File>();
        File dir = new File(path);
        if (!dir.exists()) {
            return null;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(suffix)) {
                    filesList.add(file);
                } else if (file.isDirectory()) {
                    ArrayList<File> subFiles = listFilesWithSuffix(file.getAbsolutePath(), suffix);
                    if (subFiles != null) {
                        filesList.addAll(subFiles);
                    }
                }
            }
        }
        return filesList;
    }

    public static void groupCacheFiles() {
        /**
         * 转移历史图片
         */
        File[] listImg = new File(AppUtils.getImageDir()).listFiles();
        if (listImg != null) {
            for (File file : listImg) {
                String fileName = file.getName();
                // Only the part before the first underscore becomes the new name, e.g. "abc_1" is
                // renamed to the image dir plus "abc"; names without an underscore are left alone.
                if (fileName.contains("_")) {
                    String[] nameArr = fileName.split("_");
                    String id = nameArr[0];
                    renameFile(file.getAbsolutePath(), AppUtils.getImageDir() + id);
                }
            }
        }
        /**
         * 转移历史笔记
         */
        File[] listNote = new File(AppUtils.getNoteDir()).listFiles();
        if (listNote != null) {
            for (File file : listNote) {
                String fileName = file.getName();
                if (fileName.contains("_")) {
                    String[] nameArr = fileName.split("_");
                    String id = nameArr[0];
                    // Notes are renamed the same way with ".note" appended, which matches the path
                    // getNoteFile builds.
                    renameFile(file.getAbsolutePath(), AppUtils.getNoteDir() + id + ".note");
                }
            }
        }
    }

    /**
     * 通过反射获取ResId常量值
     *
     * @param string
     * @param rClass
     * @return
     */
    public static int getStaticIntField(String string, Class<?> rClass) {
        int i = -1;
        Field field;
        try {
            field = rClass.getDeclaredField(string);
            // For a static field the object argument to getInt is ignored; -1 is returned when the
            // field is missing, cannot be read as an int, or is not accessible.
            i = field.getInt(field);
            return i;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * 删除文件
     *
     * @param fileName
     * @return
     */
    public static boolean deleteFile(String fileName) {
        File file = new File(fileName);
        // Directories and missing paths return false without touching anything.
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * 获取文件可用长度
     *
     * @param file
     * @return
     */
    public static long getAvailableBytes(File file) {
        long available = 0;
        if (file.exists()) {
            try (FileInputStream in = new FileInputStream(file)) {
                // On a freshly opened file stream, available() reports the bytes left to read,
                // which here is the whole file; a missing file or any exception gives 0.
                available = in.available();
            } catch (Exception e) {
                available = 0;
            }
        } else {
            available = 0;
        }
        return available;
    }

    /**
     * 获取文件大小
     *
     * @param file
     * @return
     */
    public static long getFileLength(File file) {
        long length = 0;
        if (file.exists()) {
            length = file.length();
        }
        return length;
    }

    public static String formatFileSize(File file) {
        long length = getFileLength(file);
        DecimalFormat df = new DecimalFormat("#.00");
        // The thresholds step by 1024, and "#.00" always prints two decimals; e.g. 1536 bytes
        // gives "1.50KB" and 512 bytes gives "512.00B".
        return length < 1024 ? df.format((double) length) + "B"
                : length < 1024 * 1024 ? df.format((double) length / 1024) + "KB"
                : length < 1024 * 1024 * 1024 ? df.format((double) length / (1024 * 1024)) + "M"
                : df.format((double) length / (1024 * 1024 * 1024)) + "G";
    }

    /**
     * 保存笔记文件
     */
    public static boolean saveBytes(byte[] bytes, String fileName) {
        // Writes into AppUtils.getNoteDir(), creating it if needed; any existing file with that
        // name is deleted first, so the result holds exactly bytes. Returns false only if an
        // exception is thrown.
        boolean result = true;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        File localFile = new File(AppUtils.getNoteDir());
        if (!localFile.exists()) {
            localFile.mkdirs();
        }
        File file = new File(localFile, fileName);
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(bytes);
            bos.flush();
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /*
     * 读取文件中字节流
     */
    public static byte[] readFileBytes(String inputFile) {
        byte[] resultByteArray = null;
        File file = new File(inputFile);
        try (FileInputStream fis = new FileInputStream(file)) {
            // Reads in 1024-byte chunks into a growable buffer; returns null when the file is
            // missing or a read fails, and an empty array for an empty file.
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
            byte[] b = new byte[1024];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            bos.close();
            resultByteArray = bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return resultByteArray;
    }

    /**
     * （文件数据库）
     */
    public static File getNoteFile(String fileName) {
        return new File(AppUtils.getNoteDir() + fileName + ".note");
    }
    
    public static File getCacheFile(String fileName) {
        return new File(AppUtils.getImageDir() + fileName);
    }
    
    public static void touch(File file, String type) {
    }

    /**
     * 复制文件
     */
    public static boolean copyFile(String oldPath, String newPath) throws Exception {
        boolean copyRes = false;
        // Backslashes become forward slashes in both paths before any check.
        oldPath = oldPath.replace("\\", "/");
        newPath = newPath.replace("\\", "/");
        File oldFile = new File(oldPath);
        File newFile = new File(newPath);

        // A missing source, or a destination that is an existing directory, throws IOException
        // instead of returning false.
        if (!oldFile.exists()) {
            throw new IOException("文件复制失败：源文件（" + oldFile + "） 不存在");
        } else if (newFile.isDirectory()) {
            throw new IOException("文件复制失败：复制路径（" + newFile + "） 错误");
        }

        File newFileDir = newFile.getParentFile();
        if (!newFileDir.exists()) {
            newFileDir.mkdirs();
        }

        // Parent directories are created first; FileOutputStream then truncates any existing
        // destination before the copy.
        if (!newFile.exists()) {
            newFile.createNewFile();
        }
        try (FileInputStream fis = new FileInputStream(oldFile);
             FileOutputStream fos = new FileOutputStream(newFile);
             BufferedInputStream bis = new BufferedInputStream(fis);
             BufferedOutputStream bos = new BufferedOutputStream(fos)) {
            byte[] array = new byte[1024];
            int count;
            while ((count = bis.read(array)) != -1) {
                bos.write(array, 0, count);
            }
        }

        // Success means the destination exists and has the same length as the source after the
        // copy; the contents are not compared.
        if (newFile.exists() && oldFile.length() == newFile.length()) {
            copyRes = true;
        }

        return copyRes;
    }

    /**
     * 重命名文件
     */
    public static boolean renameFile(String oldPath, String newPath) {
        File file = new File(oldPath);
        // Delegates to File.renameTo, so a rename the platform cannot perform yields false rather
        // than an exception.
        return file.renameTo(new File(newPath));
    }
}
