/*
 * setAdapter rebuilds every tag view and clears the selection. A tap toggles the position in a
 * sorted set, marks the view, and hands the listener a copy.
 */
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.Set;
import java.util.TreeSet;

/**
 * Stand-in for the flowlayout library, which no registry serves: a FlowLayout of an adapter's
 * tags; a tap reports the tag, then toggles its selection and reports the selected positions.
 */
public class TagFlowLayout extends FlowLayout {

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    private final Set<Integer> selected = new TreeSet<>();
    private OnTagClickListener tagClickListener;
    private OnSelectListener selectListener;

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public <T> void setAdapter(TagAdapter<T> adapter) {
        removeAllViews();
        selected.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final View tag = adapter.getView(this, i, adapter.getItem(i));
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTagTapped(tag, position);
                }
            });
            addView(tag);
        }
    }

    private void onTagTapped(View tag, int position) {
        if (tagClickListener != null) {
            tagClickListener.onTagClick(tag, position, this);
        }
        if (!selected.remove(position)) {
            selected.add(position);
        }
        tag.setSelected(selected.contains(position));
        if (selectListener != null) {
            selectListener.onSelected(new TreeSet<>(selected));
        }
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.tagClickListener = listener;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.selectListener = listener;
    }
}
