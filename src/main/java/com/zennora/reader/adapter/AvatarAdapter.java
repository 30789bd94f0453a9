/*
 * Shows a flat list of beans as a grid where group headers fill a whole row and avatars take one
 * cell each. One test on the bean, in getItemViewType, decides whether a row is a header, and that
 * same test drives the span lookup, the view built in onCreateViewHolder and the binding. The
 * selected url is read at bind time and the click listener at tap time, so set the url before rows
 * are bound or refresh the list after changing it.
 */
package com.zennora.reader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.novel.reader.lian.R;
import com.zennora.reader.bean.AvatarInfoBean;
import com.zennora.reader.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of avatars under their group headers. A bean without a url is a group header and spans
 * the whole row; the avatar whose url is the selected one is drawn highlighted.
 */
public class AvatarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_AVATAR = 1;

    private final Context context;
    private final List<AvatarInfoBean> items = new ArrayList<>();
    /**
     * Compared with each avatar's url while binding. Null matches no avatar, since avatar rows
     * always have a non-empty url.
     */
    private String selectedUrl;
    private OnAvatarClickListener listener;

    /** Told which avatar was tapped. */
    public interface OnAvatarClickListener {
        void onAvatarClick(AvatarInfoBean item);
    }

    public AvatarAdapter(Context context) {
        this.context = context;
    }

    public void setSelectedUrl(String url) {
        selectedUrl = url;
    }

    public void setOnAvatarClickListener(OnAvatarClickListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the given items, and null leaves the list empty. No change is signalled here, so rows
     * already on screen stay as they were until the adapter is notified.
     */
    public void setData(List<AvatarInfoBean> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Spans are set only when the list already has a GridLayoutManager at attach time. With
        // any other manager, rows are laid out as that manager decides.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With a span count of 4, a header takes all 4 columns and each avatar takes
                    // 1, so a header always starts a new row.
                    return getItemViewType(position) == TYPE_HEADER ? grid.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null or empty url marks a header.
        return TextUtils.isEmpty(items.get(position).url) ? TYPE_HEADER : TYPE_AVATAR;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 8dp converted to pixels; at a density of 2 this is 16px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        View view;
        if (viewType == TYPE_HEADER) {
            TextView title = new TextView(context);
            title.setPadding(padding * 2, padding * 2, padding, padding);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            view = title;
        } else {
            CircleImageView avatar = new CircleImageView(context);
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, context.getResources().getDisplayMetrics());
            // Avatar cells are 64dp plus 8dp of padding above and below, 80dp tall in all, and as
            // wide as their column.
            avatar.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size + padding * 2));
            avatar.setPadding(padding, padding, padding, padding);
            view = avatar;
        }
        // Only the header TextView reaches here without layout params, so it gets full width and
        // the height of its text.
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass serves both row
        // kinds.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AvatarInfoBean item = items.get(position);
        if (getItemViewType(position) == TYPE_HEADER) {
            TextView title = (TextView) holder.itemView;
            title.setText(item.group_name);
            title.setGravity(Gravity.START);
            return;
        }
        CircleImageView avatar = (CircleImageView) holder.itemView;
        Glide.with(context).load(item.url).centerCrop().placeholder(R.drawable.default_avatar).into(avatar);
        // The highlight is set or cleared on every bind, because a recycled view keeps the
        // background of its last row.
        boolean selected = TextUtils.equals(item.url, selectedUrl);
        avatar.setBackgroundColor(selected ? Color.parseColor("#33FF6A3D") : Color.TRANSPARENT);
        // The listener field is read at tap time, so a listener set after binding still receives
        // the tap.
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAvatarClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
