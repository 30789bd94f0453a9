package com.zennora.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennora.reader.mvp.model.RespBean.PayWaysBean;
import com.zennora.reader.util.DateUtil;
import com.zennora.reader.util.ReadConfigUtil;
import com.zennora.reader.util.ReaderPrefs;

import java.util.List;

/**
 * The "turn on fast pay" box under a charge page's pay button. It shows for a pay way that
 * supports fast pay (per the fast-pay config) while fast pay is not on for it yet, checked when
 * the config says fast pay is on by default, with the pay way's fast-pay discount. The question
 * mark opens a tip that explains fast pay.
 */
public class FastPayCheckView extends LinearLayout {

    private final CheckBox checkBox;
    private final TextView tipsView;
    private PayWaysBean payWay;
    private FastPayChangedListener listener;

    public FastPayCheckView(Context context) {
        this(context, null);
    }

    public FastPayCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        checkBox = new CheckBox(context);
        checkBox.setChecked(ReadConfigUtil.isFastPayDefaultOpen());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.onFastPayCheckedChanged(isChecked);
                }
            }
        });
        row.addView(checkBox);
        TextView helpView = new TextView(context);
        helpView.setText(" ? ");
        helpView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsView.setVisibility(tipsView.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
        row.addView(helpView);
        addView(row);
        tipsView = new TextView(context);
        tipsView.setText("开通快捷支付后，充值时无需再跳转支付页面，可随时在设置中关闭");
        tipsView.setVisibility(GONE);
        addView(tipsView);
        setVisibility(GONE);
    }

    public void setFastPayChangedListener(FastPayChangedListener listener) {
        this.listener = listener;
    }

    /** Shows or hides the box for the chosen pay way and the amount about to be paid. */
    public void setPayInfo(PayWaysBean payWay, double payAmount) {
        this.payWay = payWay;
        boolean show = false;
        if (payWay != null && payWay.fast_pay_status != 1 && payAmount > 0) {
            List<String> supported = ReadConfigUtil.getSupportPayWayList();
            show = supported != null && supported.contains(payWay.getIcon());
        }
        if (show) {
            String text = "开通快捷支付";
            if (payWay.fast_pay_discount != null && payWay.fast_pay_discount.type == 0
                    && payWay.fast_pay_discount.amount > 0) {
                text += "，立减" + DateUtil.formatYuan(payWay.fast_pay_discount.amount) + "元";
            }
            checkBox.setText(text);
        }
        int visibility = show ? VISIBLE : GONE;
        if (getVisibility() != visibility) {
            setVisibility(visibility);
            if (show) {
                ReaderPrefs.setFastPayShowTimes(ReaderPrefs.getFastPayShowTimes() + 1);
                if (listener != null) {
                    listener.onFastPayShown();
                }
            } else {
                dismissTips();
            }
            if (listener != null) {
                listener.onVisibilityChanged();
            }
        }
    }

    /** Checked while the box shows. */
    public boolean isFastPayChecked() {
        return getVisibility() == VISIBLE && checkBox.isChecked();
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    /** The id of the pay way's fast-pay discount, 0 when it has none. */
    public int getFastPayDiscountId() {
        return payWay == null || payWay.fast_pay_discount == null ? 0 : payWay.fast_pay_discount.id;
    }

    public void dismissTips() {
        tipsView.setVisibility(GONE);
    }

    public interface FastPayChangedListener {
        /** The box was shown (it had been hidden). */
        void onFastPayShown();

        void onFastPayCheckedChanged(boolean isChecked);

        /** The box was shown or hidden. */
        void onVisibilityChanged();
    }
}
