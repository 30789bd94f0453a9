/*
 * Binds a list of charge items into tiles and keeps one selected index, which the charge page
 * reads back through getSelectedItem and getSelectedPoint. The index starts at 0. setSelectedIndex
 * only stores it, so a caller that changes it outside a tap must refresh the list itself to move
 * the highlight. A tap updates the index and redraws the old and new tiles before it calls the
 * listener, so the listener already sees the new selection when it reads it back.
 */
package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.mvp.model.RespBean.ChargeWayRespBean;
import com.zennora.reader.util.DateUtil;

import java.util.List;

/**
 * The preset price tiles of the charge page: price in yuan, points (doubled for a double-charge
 * tile) and the tile's tag. One tile is selected; a tap selects another and tells the listener.
 */
public class PriceAdapter extends RecyclerView.Adapter<PriceAdapter.Holder> {

    private final Context context;
    private final OnItemSelectedListener listener;
    private List<ChargeWayRespBean.DataBean.ItemsBean> items;
    /**
     * Position of the highlighted tile. It starts at 0, so the first tile is selected until a tap
     * or setSelectedIndex changes it. It is not checked against the list size when set;
     * getSelectedItem checks it on read.
     */
    private int selectedIndex;

    public PriceAdapter(Context context, OnItemSelectedListener listener, List<ChargeWayRespBean.DataBean.ItemsBean> items) {
        this.context = context;
        this.listener = listener;
        this.items = items;
    }

    /**
     * The selected index is kept as it is, so the same position stays selected in the new list.
     */
    public void setItems(List<ChargeWayRespBean.DataBean.ItemsBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedPosition() {
        return selectedIndex;
    }

    /** The selected tile, or null. */
    public ChargeWayRespBean.DataBean.ItemsBean getSelectedItem() {
        // A negative index, an index left over from a longer list, or no list gives null instead
        // of an out-of-range error.
        if (items == null || selectedIndex < 0 || selectedIndex >= items.size()) {
            return null;
        }
        return items.get(selectedIndex);
    }

    /** The selected tile's price in yuan, 0 without one. */
    public double getSelectedPoint() {
        ChargeWayRespBean.DataBean.ItemsBean item = getSelectedItem();
        // With no valid selection this gives 0 rather than throwing.
        return item == null ? 0 : item.getPrice();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_charge_face_value, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final ChargeWayRespBean.DataBean.ItemsBean item = items.get(position);
        if (item == null) {
            return;
        }
        holder.price.setText(context.getString(R.string.rmb_string_format, DateUtil.formatPrice(item.getPrice())));
        // Example: a tile with point 500 and double_charge 1 shows 1000; any other double_charge
        // value shows 500 unchanged.
        int points = item.getPoint();
        if (item.getDouble_charge() == 1) {
            points *= 2;
        }
        holder.points.setText(String.valueOf(points));
        // A null or empty text hides the tag. VISIBLE is set again otherwise, because a reused
        // holder may have been hidden for an earlier tile.
        if (TextUtils.isEmpty(item.getText())) {
            holder.tag.setVisibility(View.GONE);
        } else {
            holder.tag.setText(item.getText());
            holder.tag.setVisibility(View.VISIBLE);
        }
        // Set on every bind, because holders are reused between positions.
        holder.itemView.setSelected(position == selectedIndex);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's position is read at tap time, not the position captured at bind,
                // which can be stale after inserts or removals. NO_POSITION means the tile is no
                // longer in the adapter.
                int position = holder.getAdapterPosition();
                // Tapping the tile that is already selected does nothing and does not call the
                // listener.
                if (position == RecyclerView.NO_POSITION || position == selectedIndex) {
                    return;
                }
                int old = selectedIndex;
                selectedIndex = position;
                // Both tiles are rebound so that only one shows as selected. Example: with 0
                // selected, a tap on 2 rebinds 0 as unselected and 2 as selected.
                notifyItemChanged(old);
                notifyItemChanged(position);
                if (listener != null) {
                    listener.onItemSelected(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Finds the tile's three text views once per inflated layout so that binds don't search for
     * them again.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView price;
        final TextView points;
        final TextView tag;

        Holder(View itemView) {
            super(itemView);
            price = itemView.findViewById(R.id.tv_price);
            points = itemView.findViewById(R.id.tv_points);
            tag = itemView.findViewById(R.id.tv_discount_mark);
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }
}
