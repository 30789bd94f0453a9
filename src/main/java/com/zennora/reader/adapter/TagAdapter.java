/*
 * Turns TagModel items into padded grey TextViews, one per tag, for any host that takes a
 * BaseAdapter. setData copies the tags into the adapter's own list. A tap on a view reports that
 * tag and its position to the optional listener.
 */
package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.mvp.model.RespBean.TagModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A book's tags as small labels (for a FlowlayoutListView); tapping one tells the listener.
 */
public class TagAdapter extends BaseAdapter {

    public interface OnTagClickListener {
        void onTagClick(TagModel tag, int position);
    }

    private final Context context;
    /**
     * Refilled by setData, so later changes to the caller's list don't show until setData is
     * called again.
     */
    private final List<TagModel> tags = new ArrayList<>();
    private OnTagClickListener listener;

    public TagAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<TagModel> list) {
        tags.clear();
        if (list != null) {
            tags.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public TagModel getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids don't follow a tag across setData calls.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled TextView is reused; any other view, or none, is replaced by a new TextView.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // 6dp in pixels, truncated, and the horizontal padding is twice that. Example: at density
        // 2 this is 12px top and bottom and 24px left and right.
        int padding = (int) (6 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding * 2, padding, padding * 2, padding);
        view.setTextColor(ContextCompat.getColor(context, R.color.gray_99));
        view.setText(tags.get(position).getName());
        // The listener is set again on every call, so a reused view reports its new position and
        // tag.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTagClick(tags.get(position), position);
                }
            }
        });
        return view;
    }
}
