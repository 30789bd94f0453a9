package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennora.reader.adapter.holder.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter whose rows all share one view type and one layout; subclasses fill a row in
 * {@link #convert}. In mode 1 a tap on a row goes to the OnItemClickListener.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected final Context context;
    private final int itemType;
    private final int layoutId;
    private final List<T> data = new ArrayList<>();
    private int mode;
    private OnItemClickListener onItemClickListener;

    public BaseRecyclerAdapter(Context context, int itemType, int layoutId) {
        this.context = context;
        this.itemType = itemType;
        this.layoutId = layoutId;
    }

    /** Fills the row at position with its item. */
    public abstract void convert(int position, ViewHolder holder, int itemType, T item);

    /** 1 passes row taps to the OnItemClickListener, 0 (the default) does not. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /** Shows these items in place of the current ones. */
    public void setData(List<T> items) {
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        notifyDataSetChanged();
    }

    /** Adds these items after the current ones. */
    public void appendData(List<T> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        int start = data.size();
        data.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    @Override
    public int getItemViewType(int position) {
        return itemType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        convert(position, holder, itemType, data.get(position));
        if (mode == 1 && onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /** The item at this position, or null when there is none. */
    public T getItem(int position) {
        if (position < 0 || position >= data.size()) {
            return null;
        }
        return data.get(position);
    }
}
