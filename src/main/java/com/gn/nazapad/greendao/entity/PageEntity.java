package com.gn.nazapad.greendao.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * A saved page: its image is named by time in the image directory, its strokes by time in
 * the note directory.
 */
@Entity
public class PageEntity {
    @Id(autoincrement = true)
    private Long id;
    private String time;
    private String name;
    private String noteId;
    private boolean collect;
    private boolean selected;
    private boolean smartPage;
    private int undoLimit;

    @Generated(hash = 1848487437)
    public PageEntity(Long id, String time, String name, String noteId, boolean collect,
            boolean selected, boolean smartPage, int undoLimit) {
        this.id = id;
        this.time = time;
        this.name = name;
        this.noteId = noteId;
        this.collect = collect;
        this.selected = selected;
        this.smartPage = smartPage;
        this.undoLimit = undoLimit;
    }

    @Generated(hash = 1429185347)
    public PageEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTime() {
        return this.time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNoteId() {
        return this.noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public boolean isCollect() {
        return this.collect;
    }

    public void setCollect(boolean collect) {
        this.collect = collect;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSmartPage() {
        return this.smartPage;
    }

    public void setSmartPage(boolean smartPage) {
        this.smartPage = smartPage;
    }

    public int getUndoLimit() {
        return this.undoLimit;
    }

    public void setUndoLimit(int undoLimit) {
        this.undoLimit = undoLimit;
    }
}
