package com.zennora.reader.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zennora.reader.mvp.model.RespBean.ChargeCheckRespBean;
import com.zennora.reader.mvp.model.RespBean.CommonChargeActivityRespBean;

import org.json.JSONObject;

/**
 * Shown once when the user leaves a charge page without paying: the page's leave offer (title,
 * text and button of the cancel_charge activity) with the amount and points the user was about to
 * buy. "Continue" keeps the user on the page, "leave" lets them go; both close it and tell the
 * listener. Without an offer to show, the listener's onError is called instead.
 */
public class CancelChargeDialog extends ChargeOfferDialog {

    private CommonChargeActivityRespBean.DataBean.CancelCharge cancelCharge;
    private int fromType;
    private int chargeSource;
    private double amount;
    private int points;
    private int itemId;
    private OrderRetainListener listener;

    public CancelChargeDialog(Context context) {
        super(context);
    }

    public void setCancelCharge(CommonChargeActivityRespBean.DataBean.CancelCharge cancelCharge) {
        this.cancelCharge = cancelCharge;
    }

    /** Which kind of page shows the dialog; reported with the statistics. */
    public void setFromType(int fromType) {
        this.fromType = fromType;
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
        String offer = "充值" + amount + "元，得" + points + "点";
        setOfferContent(TextUtils.isEmpty(cancelCharge.title) ? "确定要离开吗？" : cancelCharge.title,
                TextUtils.isEmpty(cancelCharge.desc) ? offer : cancelCharge.desc + "\n" + offer,
                "残忍离开", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        close(true, "leave");
                    }
                },
                TextUtils.isEmpty(cancelCharge.button_text) ? "继续充值" : cancelCharge.button_text,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        close(false, "stay");
                    }
                });
        super.show();
        reportShow(statJson(null));
    }

    private void close(boolean leave, String action) {
        dismiss();
        reportClick(statJson(action));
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
