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
 * List adapter whose rows all use one layout; subclasses fill a row in {@link #convert}.
 */
public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected final Context context;
    private final int layoutId;
    private final List<T> data = new ArrayList<>();

    public RecyclerAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    /** Fills the row at position with its item. */
    public abstract void convert(ViewHolder holder, int position, T item);

    /** Adds these items after the current ones. */
    public void addData(List<T> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        int start = data.size();
        data.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        convert(holder, position, data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /** Told when a row is tapped, with the row's adapter position. */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /** The items shown. */
    public List<T> getData() {
        return data;
    }

    /** The item at this position, or null when there is none. */
    public T getItem(int position) {
        if (position < 0 || position >= data.size()) {
            return null;
        }
        return data.get(position);
    }

    /** Replaces the items; null clears them. */
    public void setData(List<T> items) {
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        notifyDataSetChanged();
    }

    /** Binds the row and makes a tap on it reach the item click listener. */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position, List<Object> payloads) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        if (!convertWithPayloads(holder, position, data.get(position), payloads)) {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    /**
     * Binds a row for a partial change (payloads from notifyItemChanged): true when the subclass
     * handled it; false (the default) binds the row in full through convert.
     */
    public boolean convertWithPayloads(ViewHolder holder, int position, T item, List<Object> payloads) {
        return false;
    }

    /** Removes the item at this position, if there is one. */
    public void removeItem(int position) {
        if (position < 0 || position >= data.size()) {
            return;
        }
        data.remove(position);
        notifyItemRemoved(position);
    }
}
