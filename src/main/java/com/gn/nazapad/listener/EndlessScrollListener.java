/*
 * Calls onLoadMore when scrolling stops with the last item fully visible and the latest scroll
 * step moving down. onScrolled records each step's direction, and onScrollStateChanged checks that
 * record when the list goes idle. The list must use a LinearLayoutManager or a subclass such as
 * GridLayoutManager, because the manager is cast.
 */
package com.gn.nazapad.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 分页加载更多回调监听器
 */

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private boolean scrolledDown = false;


    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();

        if( newState == RecyclerView.SCROLL_STATE_IDLE && manager.findLastCompletelyVisibleItemPosition() == (manager.getItemCount() - 1) && scrolledDown){
            // load more!
            onLoadMore();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Only the latest step counts: a final step with dy of 0 or less clears the flag, and no
        // load happens.
        scrolledDown = dy > 0;
    }

    public abstract void onLoadMore();
}
