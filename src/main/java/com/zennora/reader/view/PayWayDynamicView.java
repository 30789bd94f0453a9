/*
 * Builds one row per usable pay way and keeps at most one radio checked. setPayWays rebuilds the
 * rows, filling payWays and radios at matching indexes, then preselects the default. A row tap
 * reports the switch to statistics and then selects through the same select path, so the listener
 * hears both cases, told apart by a flag. setStatParams should be called before any tap, as report
 * reads its fields.
 */
package com.zennora.reader.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.novel.reader.lian.R;
import com.zennora.reader.mvp.model.RespBean.PayWaysBean;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.PayWayUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * All pay ways of a charge page in one list, one row each (logo, name, radio button). The way
 * chosen before (else the first) is preselected; tapping another row selects it, reports the
 * change and tells the listener.
 */
public class PayWayDynamicView extends LinearLayout {

    /**
     * payWays and radios are parallel lists: radios.get(i) belongs to payWays.get(i), because
     * addRow is called right after each add to payWays.
     */
    private final List<PayWaysBean> payWays = new ArrayList<>();
    private final List<RadioButton> radios = new ArrayList<>();
    /**
     * Compared by reference, so only the same PayWaysBean objects match.
     */
    private PayWaysBean selected;
    private PayWayChangeListener listener;
    private String extSourceId;
    private String pageCode;
    private String positionCode;
    private String changeItemCode;
    private String payItemCode;

    public PayWayDynamicView(Context context) {
        this(context, null);
    }

    public PayWayDynamicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setPayWayChangeDListener(PayWayChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The statistics of a change: reported on the position with changeItemCode, naming the pay
     * button's item code (payItemCode) it came from.
     */
    public void setStatParams(String extSourceId, String pageCode, String positionCode, String changeItemCode,
                              String payItemCode) {
        this.extSourceId = extSourceId;
        this.pageCode = pageCode;
        this.positionCode = positionCode;
        this.changeItemCode = changeItemCode;
        this.payItemCode = payItemCode;
    }

    /** Lists the pay ways and preselects one; the listener hears the preselection (not a tap). */
    public void setPayWays(List<PayWaysBean> items) {
        removeAllViews();
        payWays.clear();
        radios.clear();
        if (items != null) {
            for (PayWaysBean payWay : items) {
                // Entries that are null or have an empty code are dropped and get no row.
                if (payWay != null && !TextUtils.isEmpty(payWay.getCode())) {
                    payWays.add(payWay);
                    addRow(payWay);
                }
            }
        }
        // The default is chosen from the filtered list. When none is returned, no radio is checked
        // and the listener is not called.
        select(PayWayUtils.getDefaultPayWay(getContext(), payWays), false);
    }

    private void addRow(final PayWaysBean payWay) {
        Context context = getContext();
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding, padding, padding);
        ImageView icon = new ImageView(context);
        String iconName = payWay.getIcon();
        // Icon strings starting with http load from the network, falling back to the app logo on
        // error. The names alipay and wechat use bundled logos; anything else uses the app logo.
        if (!TextUtils.isEmpty(iconName) && iconName.startsWith("http")) {
            Glide.with(context).load(iconName).error(R.drawable.wk_logo).into(icon);
        } else if ("alipay".equals(iconName)) {
            icon.setImageResource(R.drawable.alipay_logo);
        } else if ("wechat".equals(iconName)) {
            icon.setImageResource(R.drawable.wx_logo);
        } else {
            icon.setImageResource(R.drawable.wk_logo);
        }
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        row.addView(icon, new LayoutParams(size, size));
        TextView name = new TextView(context);
        name.setText(payWay.getName());
        name.setPadding(padding, 0, padding, 0);
        // Zero width with weight 1 lets the name fill the space between the icon and the radio.
        row.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        RadioButton radio = new RadioButton(context);
        // The radio ignores taps, so the row's click listener is the only way to select.
        radio.setClickable(false);
        radios.add(radio);
        row.addView(radio);
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the way already selected does nothing: no report and no listener call.
                if (payWay != selected) {
                    // Reported before selecting, while selected still holds the old way.
                    report(selected, payWay);
                    select(payWay, true);
                }
            }
        });
        addView(row);
    }

    private void select(PayWaysBean payWay, boolean byUser) {
        selected = payWay;
        for (int i = 0; i < payWays.size(); i++) {
            // Checks only the radio whose pay way is the selected object and unchecks all the
            // others.
            radios.get(i).setChecked(payWays.get(i) == payWay);
        }
        if (listener != null && payWay != null) {
            listener.onPayWayChanged(payWay, byUser);
        }
    }

    private void report(PayWaysBean origin, PayWaysBean changed) {
        // The event's JSON holds the old way's code (left out when there is none), the new way's
        // code and payItemCode. If building the JSON fails, the error is printed and the event is
        // not sent.
        try {
            JSONObject json = new JSONObject();
            if (origin != null) {
                json.put("orig_payway", origin.getCode());
            }
            json.put("now_payway", changed.getCode());
            json.put("fromitemcode", payItemCode);
            StatManager.getInstance().onClickEvent(extSourceId, pageCode, positionCode, changeItemCode, -1, null,
                    System.currentTimeMillis(), -1, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface PayWayChangeListener {
        /** byUser is true for a tap, false for the preselection. */
        void onPayWayChanged(PayWaysBean payWay, boolean byUser);
    }
}
