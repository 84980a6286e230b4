/*
 * A serializable pen point passed between the pen code, the note files and the drawing views.
 * Every field is a plain int that defaults to 0 until set.
 */
package com.gn.nazapad.entity;

import java.io.Serializable;

/**
 * One pen point: position, state (1 down, 2 move, 3 up), colour, pen width and input type.
 */
public class PointEntity implements Serializable {
    /**
     * Kept fixed so that serialized points stay readable while the fields keep their names and
     * types.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Besides holding a position, x also marks page ends: BLEService counts a point with x == -2
     * as the end of a page in the pen's memory.
     */
    private int x;
    private int y;
    /**
     * BLEService closes a stroke at a point with state 3. The default 0 matches none of the three
     * states.
     */
    private int state;
    private int color;
    private int penwidth;
    private int intype;

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getPenwidth() {
        return penwidth;
    }

    public void setPenwidth(int penwidth) {
        this.penwidth = penwidth;
    }

    public int getIntype() {
        return intype;
    }

    public void setIntype(int intype) {
        this.intype = intype;
    }
}
