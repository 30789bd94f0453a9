/*
 * Shows the promotion layout and reports its use to StatManager under the codes passed to
 * setStatInfo. Each show raises the VIP guide show count in PrefConfig and sends a show event; the
 * confirm button sends a click event, closes the dialog and then calls the listener. setStatInfo
 * must be called before show, or the events go out with null codes.
 */
package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.novel.reader.lian.R;
import com.zennora.reader.config.PrefConfig;
import com.zennora.reader.stat.StatManager;

/**
 * The shelf's promotion dialog (the VIP guide): counts its showings and reports them; its button
 * tells the listener.
 */
public class PromotionDialog extends Dialog {
    private String extSourceId;
    private String pageCode;
    private String positionCode;
    private String showItemCode;
    private String clickItemCode;
    private PromotionDialogListener listener;

    public interface PromotionDialogListener {
        void onConfirm();
    }

    public PromotionDialog(Context context) {
        super(context);
    }

    public void setStatInfo(String extSourceId, String pageCode, String positionCode, String showItemCode, String clickItemCode) {
        this.extSourceId = extSourceId;
        this.pageCode = pageCode;
        this.positionCode = positionCode;
        this.showItemCode = showItemCode;
        this.clickItemCode = clickItemCode;
    }

    public void setOnConfirmListener(PromotionDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_promotion);
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is reported under clickItemCode, while show reports under
                // showItemCode; both events are stamped with System.currentTimeMillis().
                StatManager.getInstance().onClickEvent(extSourceId, pageCode, positionCode, clickItemCode, -1, null,
                        System.currentTimeMillis(), -1, null);
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // The count rises on every call to show, even when the same instance is shown again after
        // being dismissed, so it counts showings rather than dialogs.
        PrefConfig.setVipGuideShowCount(PrefConfig.getVipGuideShowCount() + 1);
        StatManager.getInstance().onShowEvent(extSourceId, pageCode, positionCode, showItemCode, -1, null,
                System.currentTimeMillis(), -1, null);
    }
}
