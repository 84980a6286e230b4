/*
 * Binds a list of PhotoDataBean to three layouts chosen by each bean's type. Taps go to an
 * ItemClickListener, or, for the action cell, go as empty messages to the screen's Handler.
 * Tapping a page's selection box first flips the bean's select flag and adds or removes its
 * position in IApplication.selectedPositions, then tells the listener. A local page listed without
 * a name has its name looked up in the database by its time while binding.
 */
package com.gn.nazapad;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gn.nazapad.greendao.entity.PageEntity;
import com.gn.nazapad.utils.Constants;
import com.gn.nazapad.utils.DatabaseUtils;
import com.gn.nazapad.utils.ImageLoader;
import com.gn.nazapad.utils.ServerHost;

import java.util.List;

/**
 * Shows a note list: day headers (type 1), pages (type 0) with their picture, name, star and, in
 * selection, their selection box, and the cell of list actions (type 2), whose buttons send the
 * handler 3 (write a new page) and 1 (select pages). Pages show their selection box when marked
 * selectable, and all of them while IApplication.isEditMode.
 */
public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Public and read by position at bind time, so changes to it must be followed by the matching
     * notify call on this adapter.
     */
    public List<PhotoDataBean> photos;
    private final Handler handler;
    private final Context context;
    private ItemClickListener listener;

    public PhotoAdapter(List<PhotoDataBean> photos, Handler handler, String operation, Context context) {
        this.photos = photos;
        this.handler = handler;
        this.context = context;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's type serves as the view type, so the three layouts are recycled separately.
        return photos.get(position).type;
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Any type other than 1 or 2 gets the page layout.
        if (viewType == 1) {
            return new Holder(inflater.inflate(R.layout.item_photo_date, parent, false));
        } else if (viewType == 2) {
            return new Holder(inflater.inflate(R.layout.item_photo_actions, parent, false));
        }
        return new Holder(inflater.inflate(R.layout.item_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final Holder holder = (Holder) viewHolder;
        PhotoDataBean photo = photos.get(position);
        if (photo.type == 1) {
            ((TextView) holder.itemView.findViewById(R.id.tv_date)).setText(photo.pathOrdate);
        } else if (photo.type == 2) {
            // Listeners are set again on each bind, replacing those from the holder's previous
            // item.
            sendOnClick(holder.itemView.findViewById(R.id.tv_action_write), 3);
            sendOnClick(holder.itemView.findViewById(R.id.tv_action_select), 1);
        } else {
            bindPage(holder, photo);
        }
    }

    private void sendOnClick(View button, final int what) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(what);
            }
        });
    }

    private void bindPage(final Holder holder, final PhotoDataBean photo) {
        ImageView picture = (ImageView) holder.itemView.findViewById(R.id.iv_photo);
        // A cloud page stores a path relative to the server, so the server URL is put in front of
        // it; a local page holds a file path.
        ImageLoader.display(context, photo.isCloudStorage() ? ServerHost.of(Constants.SERVER_URL) + photo.pathOrdate : photo.pathOrdate, picture);
        TextView name = (TextView) holder.itemView.findViewById(R.id.tv_name);
        name.setText(pageName(photo));
        ImageView star = (ImageView) holder.itemView.findViewById(R.id.iv_collect);
        star.setImageResource(photo.isCollect() ? R.mipmap.np_home_collect_select : R.mipmap.np_home_collect_normal);
        final ImageView select = (ImageView) holder.itemView.findViewById(R.id.iv_select);
        // Shown when the bean is marked selectable, or for every page in edit mode.
        select.setVisibility(photo.isSelectShow() || IApplication.isEditMode ? View.VISIBLE : View.GONE);
        select.setSelected(photo.isSelect());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // getAdapterPosition is read at tap time, so the position follows items that
                    // moved; it can be RecyclerView.NO_POSITION (-1) while a layout is pending.
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNameClick(v, holder.getAdapterPosition());
                }
            }
        });
        star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCollectClick(v, holder.getAdapterPosition());
                }
            }
        });
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read once, so the same value is stored in the shared list and
                // passed to the listener.
                int position = holder.getAdapterPosition();
                photo.setSelect(!photo.isSelect());
                v.setSelected(photo.isSelect());
                if (photo.isSelect()) {
                    IApplication.selectedPositions.add(position);
                } else {
                    // remove(Integer) removes by value; remove(int) would remove the entry at that
                    // index instead.
                    IApplication.selectedPositions.remove(Integer.valueOf(position));
                }
                if (listener != null) {
                    listener.onSelectClick(v, position);
                }
            }
        });
    }

    /** The bean's name, or for a local page listed without one, its row's name. */
    private static String pageName(PhotoDataBean photo) {
        // Only local pages are looked up; a cloud page without a name returns null.
        if (photo.fileName == null && !photo.isCloudStorage()) {
            PageEntity page = DatabaseUtils.getOneOfPage(photo.time);
            // A page missing from the database shows an empty name.
            return page == null ? "" : page.getName();
        }
        return photo.fileName;
    }

    private static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
