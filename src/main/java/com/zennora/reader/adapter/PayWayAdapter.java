/*
 * Lists the pay ways given at construction as logo and name rows and marks the one whose code
 * equals the selected code. The logo comes from a URL through Glide, from a built-in drawable for
 * a few icon keywords, or falls back to a default logo. Taps go to an optional listener; the
 * adapter itself never changes which row is selected.
 */
package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.novel.reader.lian.R;
import com.zennora.reader.mvp.model.RespBean.PayWaysBean;

import java.util.List;

/**
 * The rows of the pay way page: logo and name of each pay way, the one with the given code shown
 * selected. A tap goes to the listener with the row's code and position.
 */
public class PayWayAdapter extends RecyclerView.Adapter<PayWayAdapter.Holder> {

    private final Context context;
    /**
     * Held as passed, not copied; a null list gives an empty adapter.
     */
    private final List<PayWaysBean> payWays;
    /**
     * Fixed for the adapter's lifetime; showing another selection needs a new adapter.
     */
    private final String selectedCode;
    private PayWaySelectListener listener;

    public PayWayAdapter(Context context, List<PayWaysBean> payWays, String selectedCode) {
        this.context = context;
        this.payWays = payWays;
        this.selectedCode = selectedCode;
    }

    public void setOnPayWaySelectListener(PayWaySelectListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_charge_way, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        final PayWaysBean payWay = payWays.get(position);
        holder.name.setText(payWay.getName());
        String icon = payWay.getIcon();
        // An icon starting with "http" is loaded from the network, falling back to the default
        // logo on error; any other value picks a built-in drawable by keyword.
        if (!TextUtils.isEmpty(icon) && icon.startsWith("http")) {
            Glide.with(context).load(icon).error(R.drawable.wk_logo).into(holder.icon);
        } else if ("alipay".equals(icon)) {
            holder.icon.setImageResource(R.drawable.alipay_logo);
        } else if ("wechat".equals(icon)) {
            holder.icon.setImageResource(R.drawable.wx_logo);
        } else {
            holder.icon.setImageResource(R.drawable.wk_logo);
        }
        // A null code is never selected, even when selectedCode is null too.
        holder.itemView.setSelected(payWay.getCode() != null && payWay.getCode().equals(selectedCode));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a tap does nothing.
                if (listener != null) {
                    // The position captured when the row was bound is passed on as is.
                    listener.onPayWaySelected(payWay.getCode(), position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return payWays == null ? 0 : payWays.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            name = itemView.findViewById(R.id.tv_name);
        }
    }

    public interface PayWaySelectListener {
        void onPayWaySelected(String code, int position);
    }
}
