package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zennora.reader.mvp.model.CouponBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick one of the vouchers, or none, for a purchase. The current one is marked;
 * the pick goes to the listener (null for none) and closes the dialog.
 */
public class CouponSelectDialog extends Dialog {

    public interface CouponSelectListener {
        void onCouponSelected(CouponBean coupon);
    }

    private static final String NONE = "不使用代金券";

    private final CouponSelectListener listener;
    private final ListView listView;
    private final List<CouponBean> coupons = new ArrayList<>();

    public CouponSelectDialog(Context context, CouponSelectListener listener) {
        super(context);
        this.listener = listener;
        listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (CouponSelectDialog.this.listener != null) {
                    CouponSelectDialog.this.listener.onCouponSelected(
                            position < coupons.size() ? coupons.get(position) : null);
                }
            }
        });
        setContentView(listView);
    }

    /** The vouchers to offer, then a "none" row; selected is marked (the "none" row when null). */
    public void setData(List<CouponBean> coupons, CouponBean selected) {
        this.coupons.clear();
        if (coupons != null) {
            this.coupons.addAll(coupons);
        }
        List<String> rows = new ArrayList<>();
        int checked = this.coupons.size();
        for (int i = 0; i < this.coupons.size(); i++) {
            CouponBean coupon = this.coupons.get(i);
            rows.add(coupon.title != null ? coupon.title : coupon.name);
            if (selected != null && coupon.id != null && coupon.id.equals(selected.id)) {
                checked = i;
            }
        }
        rows.add(NONE);
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, rows));
        listView.setItemChecked(checked, true);
    }
}
