/*
 * Builds the charge offers list, with row 0 as a header and the other rows as offers, both
 * inflated from layouts. setData stores the page data and the offer list. The header reads the
 * page data and looks through the offers for the default one, while each later row binds the offer
 * at its own position. onCreateViewHolder keeps the header's privacy box for the page to read, and
 * taps on the default offer or on an offer row go to the click listener.
 */
package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.bean.ChargeActiveBean;
import com.zennora.reader.mvp.model.RespBean.ChargeActvitiesRespBean;
import com.zennora.reader.util.DateUtil;
import com.zennora.reader.view.PrivacyCheckBox;

import java.util.List;

/**
 * The charge activities page's list: row 0 (type 0) is the header with the page's title and
 * subtitle, its default offer (tapped as position -1) and the privacy box; the other rows (type
 * 1) are the offers. A tap on an offer tells the listener.
 */
public class ChargeAcAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ItemClickListener {
        void onItemClick(int position, ChargeActiveBean chargeActiveBean);
    }

    private final Context context;
    private ItemClickListener itemClickListener;
    private ChargeActvitiesRespBean.DataBean data;
    /**
     * Stored as given, so later changes to the list show through; null gives an empty list.
     */
    private List<ChargeActiveBean> items;
    private PrivacyCheckBox privacySwitch;

    public ChargeAcAdapter(Context context) {
        this.context = context;
    }

    /** Where the page was opened from; not shown. */
    public void setSource(String source) {
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setData(ChargeActvitiesRespBean.DataBean data, List<ChargeActiveBean> items) {
        this.data = data;
        // Only stores the two values; no refresh is requested here.
        this.items = items;
    }

    /** The header's privacy box, null before the header is shown. */
    public PrivacyCheckBox getPrivacySwitch() {
        return privacySwitch;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType == 0 ? R.layout.item_charge_ac_header
                : R.layout.item_charge_ac, parent, false);
        if (viewType == 0) {
            // Caught when the header's view is created, so it points to the latest header view.
            privacySwitch = view.findViewById(R.id.pcb_privacy);
        }
        // An empty subclass, since RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        View view = holder.itemView;
        if (position == 0) {
            ((TextView) view.findViewById(R.id.tv_title)).setText(data.getCharge_title());
            ((TextView) view.findViewById(R.id.tv_sub_title)).setText(data.getCharge_sub_title());
            TextView defaultView = view.findViewById(R.id.tv_default);
            // The header binds the default offer, and a tap reports it with position -1, outside
            // the row positions.
            final ChargeActiveBean defaultBean = findDefault();
            defaultView.setVisibility(defaultBean == null ? View.GONE : View.VISIBLE);
            if (defaultBean != null) {
                defaultView.setText(defaultBean.title);
                defaultView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onItemClick(-1, defaultBean);
                    }
                });
            }
            return;
        }
        final ChargeActiveBean bean = items.get(position);
        ((TextView) view.findViewById(R.id.tv_title)).setText(bean.title);
        ((TextView) view.findViewById(R.id.tv_desc)).setText(bean.desc);
        ((TextView) view.findViewById(R.id.tv_amount)).setText(context.getString(R.string.rmb_string_format,
                DateUtil.formatPrice(bean.amount)));
        // Only offers with status 0 are enabled. A disabled view does not perform its click, so
        // the listener below fires only for those offers.
        view.setEnabled(bean.status == 0);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(position, bean);
            }
        });
    }

    private ChargeActiveBean findDefault() {
        // Returns the first offer with is_default 1, skipping null entries, or null when there is
        // none.
        for (ChargeActiveBean bean : items) {
            if (bean != null && bean.is_default == 1) {
                return bean;
            }
        }
        return null;
    }
}
