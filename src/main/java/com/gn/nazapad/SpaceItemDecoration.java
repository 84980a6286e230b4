/*
 * Gives each entry half the space on every side, so two neighbours end up a full space apart and
 * the outer edges get half.
 */
package com.gn.nazapad;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Keeps the given space, in pixels, around each entry of a list or grid.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Integer halving: a space of 9 gives 4 per side, so neighbours are 8 apart.
        outRect.set(space / 2, space / 2, space / 2, space / 2);
    }
}
