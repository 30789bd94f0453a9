/*
 * Shows membership prices as cards whose views are built in code: each card is a vertical
 * LinearLayout holding a title, a price and a tag TextView. `items` and `selectedPosition` are
 * shared by binding, clicks and `getSelectedItem`. The selected card is marked with `setSelected`
 * and a different background. A click moves the selection and rebinds every card, except on a
 * `local_type` 1 item. The listener is told of every click, whether or not the selection moved.
 */
package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennora.reader.mvp.model.RespBean.VipListRespBean;
import com.zennora.reader.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The memberships on sale as selectable cards (title, price, tag); one is selected at a time and
 * a tap on another selects it and tells the listener. The enjoy-read entry (local_type 1) is a
 * card without a price.
 */
public class VipPriceAdapter extends RecyclerView.Adapter<VipPriceAdapter.Holder> {

    public interface OnPriceSelectListener {
        void onPriceSelected(int position, VipListRespBean.DataBean.VipItemsBean item);
    }

    private final Context context;
    private final OnPriceSelectListener listener;
    private List<VipListRespBean.DataBean.VipItemsBean> items;
    /**
     * Index into `items`. Neither the constructor nor `setSelectedPosition` range-checks it, so
     * `getSelectedItem` returns null for any value outside the list.
     */
    private int selectedPosition;

    public VipPriceAdapter(Context context, List<VipListRespBean.DataBean.VipItemsBean> items,
                           OnPriceSelectListener listener, int selectedPosition) {
        this.context = context;
        // A null list becomes an empty one, so `getItemCount` and the range checks never touch
        // null.
        this.items = items == null ? new ArrayList<VipListRespBean.DataBean.VipItemsBean>() : items;
        this.listener = listener;
        this.selectedPosition = selectedPosition;
    }

    public List<VipListRespBean.DataBean.VipItemsBean> getItems() {
        return items;
    }

    /** New items; the selection stays where it was, or goes to the first item past their end. */
    public void setItems(List<VipListRespBean.DataBean.VipItemsBean> items) {
        this.items = items == null ? new ArrayList<VipListRespBean.DataBean.VipItemsBean>() : items;
        // Out of range resets the selection to 0. With position 3 and a new list of 2, it becomes
        // 0. An empty list also gives 0, and `getSelectedItem` then returns null.
        if (selectedPosition >= this.items.size()) {
            selectedPosition = 0;
        }
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        // There is no notify here, so the highlight changes only when cards are next bound.
        selectedPosition = position;
    }

    /** The selected item, or null when there are no items. */
    public VipListRespBean.DataBean.VipItemsBean getSelectedItem() {
        return selectedPosition >= 0 && selectedPosition < items.size() ? items.get(selectedPosition) : null;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER);
        // Converts 12dp to pixels. At density 2.0 this is 24px on every side.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        card.setPadding(padding, padding, padding, padding);
        card.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(card);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        VipListRespBean.DataBean.VipItemsBean item = items.get(position);
        // The price and tag are cleared explicitly so a recycled card does not show an earlier
        // item's text.
        if (item.local_type == 1) {
            holder.title.setText("畅读卡");
            holder.price.setText("");
            holder.tag.setText("");
        } else {
            holder.title.setText(item.getTitle());
            holder.price.setText("¥" + DateUtil.formatPrice(item.getReal_price()));
            // A null or empty tag becomes "".
            holder.tag.setText(TextUtils.isEmpty(item.getTag()) ? "" : item.getTag());
        }
        holder.itemView.setSelected(position == selectedPosition);
        // Both branches set the background, so a recycled card never keeps an old highlight.
        holder.itemView.setBackgroundColor(position == selectedPosition ? 0xFFFFF3E0 : 0xFFF5F5F5);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind time, because
                // items may have shifted since. `NO_POSITION`, seen while a change is pending
                // layout, ignores the click.
                int clicked = holder.getAdapterPosition();
                if (clicked == RecyclerView.NO_POSITION) {
                    return;
                }
                VipListRespBean.DataBean.VipItemsBean clickedItem = items.get(clicked);
                // the enjoy-read entry opens its own page and is never the selected price
                if (clickedItem.local_type != 1) {
                    selectedPosition = clicked;
                    // The whole list is rebound so the previously selected card loses its
                    // highlight.
                    notifyDataSetChanged();
                }
                // Also runs for `local_type` 1 clicks, which leave the selection where it was.
                if (listener != null) {
                    listener.onPriceSelected(clicked, clickedItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView price;
        final TextView tag;

        /**
         * Children are added in the order title, price, tag, so they stack top to bottom. Only the
         * price is enlarged, to 18sp.
         */
        Holder(LinearLayout card) {
            super(card);
            title = new TextView(card.getContext());
            price = new TextView(card.getContext());
            tag = new TextView(card.getContext());
            price.setTextSize(18);
            card.addView(title);
            card.addView(price);
            card.addView(tag);
        }
    }
}
