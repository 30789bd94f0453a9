/*
 * Shows VIP menu entries as vertical cells built in code, each a 36dp icon above a name, with the
 * icon loaded by Glide. The list is kept as it was passed in, or as an empty list for null, and is
 * never replaced here, so whoever changes it must trigger the refresh. Taps report the holder's
 * current position and that entry to the listener given at construction.
 */
package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zennora.reader.mvp.model.RespBean.VipListRespBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The VIP rights as a row of icons with their names; a tap tells the listener.
 */
public class VipMenuAdapter extends RecyclerView.Adapter<VipMenuAdapter.Holder> {

    public interface VipMenuClickListener {
        void onMenuClick(int position, VipListRespBean.DataBean.VipMenuBean item);
    }

    private final Context context;
    private final List<VipListRespBean.DataBean.VipMenuBean> items;
    private final VipMenuClickListener listener;

    public VipMenuAdapter(Context context, List<VipListRespBean.DataBean.VipMenuBean> items,
                          VipMenuClickListener listener) {
        this.context = context;
        // Null becomes an empty list, so getItemCount and binding never see null.
        this.items = items == null ? new ArrayList<VipListRespBean.DataBean.VipMenuBean>() : items;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        // 8dp in pixels, truncated, on every side of the cell.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        cell.setPadding(padding, padding, padding, padding);
        return new Holder(cell);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        VipListRespBean.DataBean.VipMenuBean item = items.get(position);
        holder.name.setText(item.getName());
        Glide.with(context).load(item.getIcon()).into(holder.icon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, and NO_POSITION is skipped, so a cell that has left the
                // adapter doesn't report.
                int clicked = holder.getAdapterPosition();
                if (clicked != RecyclerView.NO_POSITION && listener != null) {
                    listener.onMenuClick(clicked, items.get(clicked));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        /**
         * The icon and name views are created once per cell; binding only changes what they show.
         */
        Holder(LinearLayout cell) {
            super(cell);
            int size = (int) (36 * cell.getResources().getDisplayMetrics().density);
            icon = new ImageView(cell.getContext());
            cell.addView(icon, new LinearLayout.LayoutParams(size, size));
            name = new TextView(cell.getContext());
            cell.addView(name);
        }
    }
}
