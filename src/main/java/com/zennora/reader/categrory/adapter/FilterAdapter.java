/*
 * Shows a row of filter labels in which one entry is drawn bold and in the selected state. The
 * selection is a single position held by the adapter. setSelectedPosition stores it without
 * redrawing. A tap moves the selection, tells the listener, then redraws every row so the old and
 * new entries swap looks. The layout variant is fixed at construction by the V2 flag.
 */
package com.zennora.reader.categrory.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.mvp.model.ChannelBean;
import com.zennora.reader.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ChannelBean.LabelBean> items;
    private OnFilterSelectListener listener;
    private final LayoutInflater inflater;
    /**
     * Defaults to 0, so the first label appears selected until it is told otherwise.
     */
    private int selectedPosition;
    private boolean useV2Layout = false;

    public FilterAdapter(Context context, boolean useV2Layout) {
       inflater = LayoutInflater.from(context);
       this.useV2Layout = useV2Layout;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


    public ChannelBean.LabelBean getItem(int position) {
        if (items == null || items.size() <= 0 || position <0 || position >= getItemCount()) {
            return null;
        }
        return items.get(position);
    }

    /**
     * Copies the caller's list rather than keeping it, and a null argument would make addAll
     * throw. The selected position is left as it was.
     */
    public void setItems(List<ChannelBean.LabelBean> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setOnFilterSelectListener(OnFilterSelectListener listener) {
        this.listener = listener;
    }

    public interface OnFilterSelectListener{
        void onFilterSelected(ChannelBean.LabelBean labelBean, int position);
    }

    /**
     * Only stores the value. Rows change their look on their next bind, so call
     * notifyDataSetChanged or setItems afterwards to see it.
     */
    public  void setSelectedPosition(int position){
        this.selectedPosition = position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FilterViewHolder)
            ((FilterViewHolder) holder).bind(position, items.get(position));
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both layouts are bound by the same holder, so each one must contain root_view as a
        // RelativeLayout and tv_filter_name as a TextView.
        if(useV2Layout){
            return new FilterViewHolder(inflater.inflate(R.layout.category_list_filter_item_v2, parent, false));
        }else {
            return new FilterViewHolder(inflater.inflate(R.layout.category_list_filter_item, parent, false));
        }
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private RelativeLayout rootView;

        FilterViewHolder(View itemView) {
            super(itemView);
            rootView = (RelativeLayout) itemView.findViewById(R.id.root_view);
            nameView = (TextView) itemView.findViewById(R.id.tv_filter_name);
        }

        public void bind(final int position, final ChannelBean.LabelBean label) {
            itemView.setTag(position);
            if (label == null) {
                itemView.setVisibility(View.GONE);
                return;
            }
            // Both the selected and normal states are set explicitly because holders are recycled.
            // For example, with selectedPosition 2, only the third row is bold.
            if(selectedPosition == position){
                rootView.setSelected(true);
                nameView.setSelected(true);
                nameView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }else{
                nameView.setSelected(false);
                rootView.setSelected(false);
                nameView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
            // Labels with empty names are hidden. Visibility is set back to visible for the others
            // because a recycled view may have been hidden for an earlier label.
            if(!StringUtil.isEmpty(label.getName())){
                nameView.setText(label.getName());
                itemView.setVisibility(View.VISIBLE);
            }else{
                itemView.setVisibility(View.GONE);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection moves only when a listener is set. The listener is told before
                    // the redraw, and the redraw rebinds every row rather than just the two that
                    // changed.
                    if (listener != null) {
                        listener.onFilterSelected(label, position);
                        selectedPosition = position;
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }
}
