/*
 * Holds one entry of the note list that PhotoAdapter draws; type chooses its layout. The first
 * constructor makes beans whose id is their path and which may start selected; the second takes a
 * row id and the smart-page and star flags. Selection, selectability, star, cloud storage and file
 * size change through setters after construction, while smartPage is set only by the second
 * constructor.
 */
package com.gn.nazapad;

import java.io.Serializable;

/**
 * One entry of a note list: a page (type 0), the day header above a day's pages (type 1), or the
 * cell of list actions (type 2).
 */
public class PhotoDataBean implements Serializable {
    /** A page's image file path or, for a cloud page, its image URL; a header's day. */
    public String pathOrdate;
    /**
     * 0 is a page, 1 a day header and 2 the list actions; PhotoAdapter also uses it as the view
     * type.
     */
    public int type;
    /** The page's name, where the list knows it. */
    public String fileName;
    /** The page's time, which names its row, image and note file. */
    public String time;
    /** The page's row id where the list has it, else its image path or URL. */
    private Object id;
    /**
     * PhotoAdapter flips this when the page's selection box is tapped.
     */
    private boolean select;
    /**
     * Shows the selection box outside edit mode.
     */
    private boolean selectShow;
    private boolean collect;
    private boolean smartPage;
    /**
     * Marks pathOrdate as a path on the server, which PhotoAdapter prefixes with the server URL;
     * false unless set.
     */
    private boolean cloudStorage;
    private long fileSize;

    public PhotoDataBean(String pathOrdate, int type, String fileName, String time, boolean select) {
        this.pathOrdate = pathOrdate;
        this.type = type;
        this.fileName = fileName;
        this.time = time;
        this.select = select;
        this.id = pathOrdate;
    }

    public PhotoDataBean(String pathOrdate, int type, Object id, String time, boolean smartPage, boolean collect) {
        this.pathOrdate = pathOrdate;
        this.type = type;
        this.id = id;
        this.time = time;
        this.smartPage = smartPage;
        this.collect = collect;
    }

    public String getTime() {
        return time;
    }

    public String getFileName() {
        return fileName;
    }

    public Object getId() {
        return id;
    }

    public String getImageUrl() {
        return pathOrdate;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isSelectShow() {
        return selectShow;
    }

    public void setSelectShow(boolean selectShow) {
        this.selectShow = selectShow;
    }

    public boolean isCollect() {
        return collect;
    }

    public void setCollect(boolean collect) {
        this.collect = collect;
    }

    public boolean isSmartPage() {
        return smartPage;
    }

    public boolean isCloudStorage() {
        return cloudStorage;
    }

    public void setCloudStorage(boolean cloudStorage) {
        this.cloudStorage = cloudStorage;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
