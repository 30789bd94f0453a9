/*
 * Shows the user's collected book lists as rows and keeps the list of rows, which pages replace
 * wholesale, append to or remove from one item at a time. Binding fills each row from its list
 * bean and wires three taps to the ItemListener. The "more" tap makes that row's cancel-collect
 * cover visible at once. On a later rebind, a cover shows only on the row equal to
 * selectedPosition, which the page sets through setSelectedPosition. Each cover is tagged with the
 * position it was bound at. Taps report the row's adapter position at the moment of the tap.
 */
package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.glide.GlideUtils;
import com.zennora.reader.mvp.model.BookListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's collected book lists: each row shows a list's name, covers, counts and update time.
 * The "more" button of a row selects it and shows its cancel-collect cover (tagged with the row's
 * position); tapping that cover asks to stop collecting the list.
 */
public class BookListAdapter extends RecyclerView.Adapter<BookListAdapter.Holder> {

    /** The page's side of the rows. */
    public interface ItemListener {
        /** The row's "more" button was tapped: the page selects the row. */
        void onShowCancelCollect(View view, int position);

        /** The row's cancel-collect cover was tapped. */
        void onCancelCollect(BookListBean bean, int position);

        void onItemClick(View view, BookListBean bean, int position);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView desc;
        final TextView updateTime;
        final ImageView more;
        /**
         * Always three views, so only the first three cover URLs of a list are ever shown.
         */
        final ImageView[] covers;
        final View cancelCollect;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_book_list_title);
            desc = itemView.findViewById(R.id.item_book_list_desc);
            updateTime = itemView.findViewById(R.id.item_book_list_updatetime);
            more = itemView.findViewById(R.id.item_book_list_more);
            covers = new ImageView[]{itemView.findViewById(R.id.item_book_list_image_1),
                    itemView.findViewById(R.id.item_book_list_image_2), itemView.findViewById(R.id.item_book_list_image_3)};
            cancelCollect = itemView.findViewById(R.id.item_book_list_cancle_collect);
        }
    }

    private final Context context;
    private final List<BookListBean> dataList = new ArrayList<>();
    private ItemListener itemListener;
    /**
     * The adapter never changes this itself, and removeItem does not shift it when rows move up.
     */
    private int selectedPosition = -1;

    public BookListAdapter(Context context) {
        this.context = context;
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * This is the live backing list, so a caller that edits it must also send the matching notify
     * call.
     */
    public List<BookListBean> getDataList() {
        return dataList;
    }

    /** Replaces the lists shown; null clears them. */
    public void setDataList(List<BookListBean> list) {
        // The rows are copied into the adapter's own list, so later changes to the caller's list
        // do not reach the rows.
        dataList.clear();
        if (list != null) {
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** Appends lists after the ones shown. */
    public void addDataList(List<BookListBean> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // Example: with 10 rows shown and 5 added, rows 10 to 14 are reported as inserted.
        int start = dataList.size();
        dataList.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    /** Removes the list shown at position (or, when it moved, wherever bean is). */
    public void removeItem(BookListBean bean, int position) {
        // The given position is used only when it is in range and holds this same object.
        // Otherwise the row is found with indexOf, which compares with equals; for example, a bean
        // passed with position 3 that now sits at 2 is removed from 2.
        if (position < 0 || position >= dataList.size() || dataList.get(position) != bean) {
            position = dataList.indexOf(bean);
        }
        if (position < 0) {
            return;
        }
        dataList.remove(position);
        // Every row is rebound rather than only the removed one, so the position tags on the cover
        // views below it are refreshed too.
        notifyDataSetChanged();
    }

    /** The row whose cancel-collect cover shows, -1 for none. */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_book_list_square, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final BookListBean bean = dataList.get(position);
        holder.title.setText(bean.name);
        // A missing book or collect count reads as 0.
        holder.desc.setText((bean.book_num == null ? "0" : bean.book_num) + "部 · "
                + (bean.collected_num == null ? "0" : bean.collected_num) + "收藏");
        holder.updateTime.setText(bean.updated_cn);
        for (int i = 0; i < holder.covers.length; i++) {
            if (bean.cover != null && i < bean.cover.size()) {
                GlideUtils.loadImgFromUrl(context, bean.cover.get(i), holder.covers[i]);
            } else {
                // Recycled rows would otherwise keep a previous list's cover in the slots this
                // list has no URL for.
                holder.covers[i].setImageDrawable(null);
            }
        }
        holder.cancelCollect.setTag(position);
        // INVISIBLE rather than GONE keeps the row's layout the same whether or not the cover
        // shows.
        holder.cancelCollect.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    // The position is read at tap time and can be RecyclerView.NO_POSITION (-1)
                    // while the row is being removed.
                    itemListener.onShowCancelCollect(v, holder.getAdapterPosition());
                }
                // The cover is shown even when no listener is set.
                holder.cancelCollect.setVisibility(View.VISIBLE);
            }
        });
        holder.cancelCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    // The bean is the one captured at bind time, while the position is read when
                    // the tap happens.
                    itemListener.onCancelCollect(bean, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemClick(v, bean, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
