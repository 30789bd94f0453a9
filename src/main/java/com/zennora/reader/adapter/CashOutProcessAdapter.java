/*
 * Lists a cash-out's stages in built-in rows, each a vertical pair of title over time. setData
 * stores the stages and the index of the stage reached, then redraws. Binding compares each row's
 * position with that index to pick the dark or grey colour and to decide whether the time shows.
 */
package com.zennora.reader.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennora.reader.mvp.model.RespBean.CashOutSuccessRespBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The stages of a cash-out, one row each with its title and time; the stages up to the one
 * reached are shown dark, the later ones grey.
 */
public class CashOutProcessAdapter extends RecyclerView.Adapter<CashOutProcessAdapter.Holder> {

    private final List<CashOutSuccessRespBean.Item> items = new ArrayList<>();
    /**
     * Index of the stage reached; rows at or before it count as done.
     */
    private int state;

    public void setData(List<CashOutSuccessRespBean.Item> data, int state) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        this.state = state;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        // 8dp turned into pixels and cut to a whole number, e.g. 16px at density 2.
        int padding = (int) (8 * parent.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        CashOutSuccessRespBean.Item item = items.get(position);
        // With state 1 and three stages, rows 0 and 1 are dark and row 2 is grey.
        int color = position <= state ? Color.parseColor("#333333") : Color.parseColor("#999999");
        holder.title.setText(item == null ? "" : item.getTitle());
        holder.title.setTextColor(color);
        // Later stages keep their title but show no time; a null item shows empty texts.
        holder.time.setText(item == null || position > state ? "" : item.getTime());
        holder.time.setTextColor(color);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView time;

        Holder(LinearLayout row) {
            super(row);
            title = new TextView(row.getContext());
            time = new TextView(row.getContext());
            row.addView(title);
            row.addView(time);
        }
    }
}
