package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.mvp.model.RespBean.ChargeCheckRespBean;
import com.zennora.reader.mvp.model.RespBean.CommonChargeActivityRespBean;
import com.zennora.reader.stat.StatManager;

import org.json.JSONObject;

/**
 * Shown once when the user leaves a charge page without paying: the page's leave offer (title,
 * text and button of the cancel_charge activity) with the amount and points the user was about to
 * buy. "Continue" keeps the user on the page, "leave" lets them go; both close it and tell the
 * listener. Without an offer to show, the listener's onError is called instead.
 */
public class CancelChargeDialog extends Dialog {

    private CommonChargeActivityRespBean.DataBean.CancelCharge cancelCharge;
    private int fromType;
    private String pageCode;
    private String itemCode;
    private String extSourceId;
    private int chargeSource;
    private double amount;
    private int points;
    private int itemId;
    private OrderRetainListener listener;

    public CancelChargeDialog(Context context) {
        super(context, R.style.IOSDialogStyle);
    }

    public void setCancelCharge(CommonChargeActivityRespBean.DataBean.CancelCharge cancelCharge) {
        this.cancelCharge = cancelCharge;
    }

    /** Which kind of page shows the dialog; reported with the statistics. */
    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public void setStatParams(String pageCode, String itemCode, String extSourceId) {
        this.pageCode = pageCode;
        this.itemCode = itemCode;
        this.extSourceId = extSourceId;
    }

    public void setChargeSource(int chargeSource) {
        this.chargeSource = chargeSource;
    }

    /** The amount in yuan the user was about to pay. */
    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setListener(OrderRetainListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        if (cancelCharge == null) {
            if (listener != null) {
                listener.onError();
            }
            return;
        }
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        TextView titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setText(TextUtils.isEmpty(cancelCharge.title) ? "确定要离开吗？" : cancelCharge.title);
        root.addView(titleView);
        TextView descView = new TextView(context);
        descView.setPadding(0, padding / 2, 0, padding / 2);
        String offer = "充值" + amount + "元，得" + points + "点";
        descView.setText(TextUtils.isEmpty(cancelCharge.desc) ? offer : cancelCharge.desc + "\n" + offer);
        root.addView(descView);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        TextView leaveView = new TextView(context);
        leaveView.setText("残忍离开");
        leaveView.setPadding(padding, 0, padding, 0);
        leaveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(true, "leave");
            }
        });
        buttons.addView(leaveView);
        TextView stayView = new TextView(context);
        stayView.setText(TextUtils.isEmpty(cancelCharge.button_text) ? "继续充值" : cancelCharge.button_text);
        stayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(false, "stay");
            }
        });
        buttons.addView(stayView);
        root.addView(buttons);
        setContentView(root);
        super.show();
        StatManager.getInstance().onShowEvent(extSourceId, pageCode, null, itemCode, -1, null,
                System.currentTimeMillis(), -1, statJson(null));
    }

    private void close(boolean leave, String action) {
        dismiss();
        StatManager.getInstance().onClickEvent(extSourceId, pageCode, null, itemCode, -1, null,
                System.currentTimeMillis(), -1, statJson(action));
        if (listener != null) {
            listener.onClose(leave);
        }
    }

    private JSONObject statJson(String action) {
        JSONObject json = new JSONObject();
        try {
            json.put("from_type", fromType);
            json.put("charge_source", chargeSource);
            json.put("amount", amount);
            json.put("points", points);
            json.put("item_id", itemId);
            if (action != null) {
                json.put("action", action);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public interface OrderRetainListener {
        /** The dialog closed; showCancel is true when the user chose to leave. */
        void onClose(boolean showCancel);

        /** There was no offer to show. */
        void onError();

        /** A charge made from the dialog was paid, with the pay mode. */
        void onChargeSuccess(ChargeCheckRespBean checkResp, int mode);
    }
}
