/*
 * Wraps a fixed array; count and item are package-private.
 */
package com.zhy.view.flowlayout;

import android.view.View;

/**
 * Stand-in for the flowlayout library, which no registry serves: the tags a TagFlowLayout shows
 * and the view of each.
 */
public abstract class TagAdapter<T> {
    private final T[] tags;

    public TagAdapter(T[] tags) {
        this.tags = tags;
    }

    int getCount() {
        return tags.length;
    }

    T getItem(int position) {
        return tags[position];
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
