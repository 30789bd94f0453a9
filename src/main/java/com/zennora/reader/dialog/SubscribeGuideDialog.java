/*
 * Builds a dialog in code with a message and a right-aligned pair of cancel and confirm buttons.
 * Both buttons dismiss first and then report a click through report under their own item code, and
 * only confirm goes on to call the listener. Every show raises the subscribe guide count in
 * PrefConfig and reports a show event with no item code. All events read the fields set by
 * setStatInfo, so it must be called before show for the events to carry codes.
 */
package com.zennora.reader.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.config.PrefConfig;
import com.zennora.reader.stat.StatManager;

/**
 * Asks a VIP member, before buying a book VIP members read free, whether to buy it anyway. Each
 * showing is counted (PrefConfig) and reported; the buttons are reported under the codes given
 * with setStatInfo, and confirming tells the listener.
 */
public class SubscribeGuideDialog extends Dialog {

    public interface ConfirmListener {
        void onConfirm();
    }

    private ConfirmListener confirmListener;
    private String extSourceId;
    private String pageCode;
    private String positionCode;
    private String confirmItemCode;
    private String cancelItemCode;

    public SubscribeGuideDialog(Activity activity) {
        super(activity, R.style.IOSDialogStyle);
        // 20dp in pixels, used for the outer padding, the gap under the text and the cancel
        // button's side padding; at density 2.0 it is 40 px.
        int padding = (int) (20 * activity.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        TextView contentView = new TextView(activity);
        contentView.setText(R.string.subscribe_guide_content);
        contentView.setPadding(0, 0, 0, padding);
        root.addView(contentView);
        LinearLayout buttons = new LinearLayout(activity);
        // END gravity pushes both buttons to the trailing side, cancel first and then confirm.
        buttons.setGravity(Gravity.END);
        TextView cancelView = new TextView(activity);
        cancelView.setText(R.string.cancel);
        cancelView.setPadding(padding, 0, padding, 0);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                report(cancelItemCode);
            }
        });
        buttons.addView(cancelView);
        TextView confirmView = new TextView(activity);
        confirmView.setText(R.string.subscribe_guide_confirm);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Reported before the listener runs, so the click event is already sent whatever
                // the listener does next.
                report(confirmItemCode);
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });
        buttons.addView(confirmView);
        root.addView(buttons);
        setContentView(root);
    }

    /** The codes the dialog's showing (positionCode) and its buttons are reported under. */
    public void setStatInfo(String extSourceId, String pageCode, String positionCode, String confirmItemCode,
                            String cancelItemCode) {
        this.extSourceId = extSourceId;
        this.pageCode = pageCode;
        this.positionCode = positionCode;
        this.confirmItemCode = confirmItemCode;
        this.cancelItemCode = cancelItemCode;
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void show() {
        super.show();
        // Counted on every show call, including showing the same instance again after it was
        // dismissed.
        PrefConfig.setSubscribeGuideShowCount(PrefConfig.getSubscribeGuideShowCount() + 1);
        StatManager.getInstance().onShowEvent(extSourceId, pageCode, positionCode, null, -1, null,
                System.currentTimeMillis(), -1, null);
    }

    /**
     * Shared by both buttons: their click events differ only in itemCode, and positionCode is the
     * same one the show event uses.
     */
    private void report(String itemCode) {
        StatManager.getInstance().onClickEvent(extSourceId, pageCode, positionCode, itemCode, -1, null,
                System.currentTimeMillis(), -1, null);
    }
}
