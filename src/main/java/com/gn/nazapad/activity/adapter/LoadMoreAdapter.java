/*
 * Wraps another adapter and appends one footer row after its items, so there is always one more
 * row than the inner count and the last position is always the footer. View type 4 marks the
 * footer. Other positions take their type from the inner adapter's photo list, and their creation
 * and binding are passed to the inner adapter. When the footer flag is on, the current footer
 * state picks a spinner with text, blank space or an end layout; when it is off, nothing is shown.
 * When attached to a grid, it sets span sizes so the footer fills a whole row.
 */
package com.gn.nazapad.activity.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gn.nazapad.PhotoAdapter;
import com.gn.nazapad.R;

public class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int footerState = 3;
    private final int idleStateSaved = 4;
    /**
     * Starts at 4, the idle value, so a visible footer shows blank space until setFooterState is
     * called.
     */
    private int currentFooterState = 4;
    /**
     * These are the values setFooterState expects; bind handles only 3, 4 and 5, and any other
     * state leaves the footer views as last set on that holder.
     */
    public final int stateLoading = 3;
    public final int stateIdle = 4;
    public final int stateEnd = 5;
    private RecyclerView.Adapter innerAdapter;
    /**
     * Changing this, directly or through setFooterVisible, does not notify, so the footer changes
     * only at its next bind.
     */
    public boolean footerVisible = false;

    public LoadMoreAdapter(RecyclerView.Adapter innerAdapter) {
        this.innerAdapter = innerAdapter;
    }

    @Override
    public int getItemViewType(int position) {
        // The inner adapter must be a PhotoAdapter, since an item's type is read from its photos
        // list at the same position. Example: with 3 photos, positions 0 to 2 use the photo types
        // and position 3 returns 4. A photo whose type is 4 would be created as a footer row.
        return (position + 1 == getItemCount()) ? 4 : ((PhotoAdapter)innerAdapter).photos.get(position).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the footer layout is inflated here; every other type is created by the inner
        // adapter.
        if (viewType == 4) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_refresh_footer, parent, false);
            return new FooterHolder(root);
        }

        return innerAdapter.onCreateViewHolder(parent, viewType);
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        // The footer is chosen by holder class, not position, so any FooterHolder is bound as the
        // footer.
        if (holder instanceof FooterHolder) {
            FooterHolder footerHolder = (FooterHolder) holder;
            // The idle state uses INVISIBLE, which keeps the footer's space, while the hidden and
            // end cases use GONE, which removes the views from layout.
            if (this.footerVisible) {
                switch (this.currentFooterState) {
                    case stateLoading: {
                        footerHolder.progressBar.setVisibility(View.VISIBLE);
                        footerHolder.loadingText.setVisibility(View.VISIBLE);
                        footerHolder.endLayout.setVisibility(View.GONE);
                        break;
                    }
                    case stateIdle: {
                        footerHolder.progressBar.setVisibility(View.INVISIBLE);
                        footerHolder.loadingText.setVisibility(View.INVISIBLE);
                        footerHolder.endLayout.setVisibility(View.GONE);
                        break;
                    }
                    case stateEnd: {
                        footerHolder.progressBar.setVisibility(View.GONE);
                        footerHolder.loadingText.setVisibility(View.GONE);
                        footerHolder.endLayout.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }
            else {
                footerHolder.progressBar.setVisibility(View.GONE);
                footerHolder.loadingText.setVisibility(View.GONE);
                footerHolder.endLayout.setVisibility(View.GONE);
            }
        } else {
            // Positions pass through unchanged because the footer comes after all inner items, so
            // item positions line up with the inner adapter.
            innerAdapter.onBindViewHolder(holder, pos);
        }
    }

    @Override
    public int getItemCount() {
        // Never less than 1: an empty inner adapter still shows the footer alone.
        return innerAdapter.getItemCount() + 1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        final RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only a GridLayoutManager that is already set when the adapter attaches gets this lookup;
        // other managers are left as they are.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The footer position takes every span, so it fills its own row.
                    if (getItemViewType(position) == 4) {
                        if ((getItemViewType(position) == 4)) {
                            return gridLayoutManager.getSpanCount();
                        }

                        return 1;
                    } else {
                        // Item spans use the inner adapter's own getItemViewType. In a 2-column
                        // grid, type 1 takes both columns and every other type takes one. In a
                        // 1-column grid, or with any other count, each item takes 1.
                        final int spanCount = gridLayoutManager.getSpanCount();
                        if (spanCount == 2) {
                            if(innerAdapter.getItemViewType(position) == 1){
                                return 2;//占据2个尺寸
                            }else if(innerAdapter.getItemViewType(position) == 2){

                            }
                            return 1;//占据1个尺寸
                        } else if (spanCount == 1) {
                            if(innerAdapter.getItemViewType(position) == 1){
                                return 1;//占据1个尺寸
                            }else if(innerAdapter.getItemViewType(position) == 2){

                            }
                            return 1;//占据1个尺寸
                        }

                        return 1;
                    }
                }
            });
        }
    }

    /**
     * Stores the state and redraws every row so the footer rebinds with it; footerVisible is not
     * changed.
     */
    public void setFooterState(int state) {
        this.currentFooterState = state;
        notifyDataSetChanged();
    }

    /**
     * The wrapper does not listen to the inner adapter, so changes to the inner data appear only
     * after a notify call on this wrapper, such as this full redraw.
     */
    public void refreshData() {
        notifyDataSetChanged();
    }

    /**
     * Does not redraw; call setFooterState or refreshData afterwards to show the change.
     */
    public void setFooterVisible(boolean visible) {
        this.footerVisible = visible;
    }
    private class FooterHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        TextView loadingText;
        LinearLayout endLayout;

        /**
         * Looks up the three footer views once, so binding only toggles their visibility.
         */
        FooterHolder(View itemView) {
            super(itemView);
            this.progressBar = (ProgressBar) itemView.findViewById(R.id.pb_loading);
            this.loadingText = (TextView) itemView.findViewById(R.id.tv_loading);
            this.endLayout = (LinearLayout) itemView.findViewById(R.id.ll_end);
        }
    }
}
