/*
 * A read-only record of one cloud note from the server's list. filename is kept whole; nothing
 * here splits it into its time and name parts.
 */
package com.gn.nazapad.account.bean;

/**
 * One cloud note: its id, its name ("time_name"), the URLs of its image and its note file, and its size.
 */
public class FileBean {
    private String id;
    private String filename;
    /**
     * The image and note file URLs are stored as the server sends them.
     */
    private String imageurl;
    private String fileurl;
    /** The note's size in bytes. */
    private long filesize;

    public String getId() {
        return id;
    }

    public String getFilename() {
        return filename;
    }

    public String getImageurl() {
        return imageurl;
    }

    public String getFileurl() {
        return fileurl;
    }

    public long getFilesize() {
        return filesize;
    }
}
