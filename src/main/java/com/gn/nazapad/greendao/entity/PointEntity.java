package com.gn.nazapad.greendao.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

import java.io.Serializable;

/**
 * A stored pen point of the page saved at time.
 */
@Entity
public class PointEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id(autoincrement = true)
    private Long id;
    private String time;
    private int x;
    private int y;
    private int state;
    private int color;
    private int penwidth;
    private int intype;

    @Generated(hash = 1360396870)
    public PointEntity(Long id, String time, int x, int y, int state, int color, int penwidth,
            int intype) {
        this.id = id;
        this.time = time;
        this.x = x;
        this.y = y;
        this.state = state;
        this.color = color;
        this.penwidth = penwidth;
        this.intype = intype;
    }

    @Generated(hash = 1399826624)
    public PointEntity() {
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

    public int getX() {
        return this.x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return this.y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getColor() {
        return this.color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getPenwidth() {
        return this.penwidth;
    }

    public void setPenwidth(int penwidth) {
        this.penwidth = penwidth;
    }

    public int getIntype() {
        return this.intype;
    }

    public void setIntype(int intype) {
        this.intype = intype;
    }
}
