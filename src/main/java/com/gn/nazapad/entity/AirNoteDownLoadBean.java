/*
 * A mutable holder filled through setters. It carries the source url, the save location (savepath
 * and savename), the file's time, the note name, and a type that tells the page image from its
 * note file. Every field is null or 0 until it is set.
 */
package com.gn.nazapad.entity;

/**
 * One file of a cloud note to download: the page image or its note file.
 */
public class AirNoteDownLoadBean {
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_NOTE = 1;

    private String url;
    private String savepath;
    private String savename;
    private String filetime;
    private String notename;
    /**
     * Either TYPE_IMAGE (0) or TYPE_NOTE (1). A bean whose type was never set stays 0, so it reads
     * as TYPE_IMAGE.
     */
    private int type;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSavepath() {
        return savepath;
    }

    public void setSavepath(String savepath) {
        this.savepath = savepath;
    }

    public String getSavename() {
        return savename;
    }

    public void setSavename(String savename) {
        this.savename = savename;
    }

    public String getFiletime() {
        return filetime;
    }

    public void setFiletime(String filetime) {
        this.filetime = filetime;
    }

    public String getNotename() {
        return notename;
    }

    public void setNotename(String notename) {
        this.notename = notename;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
