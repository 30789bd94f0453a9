/*
 * Shows a modal check on a payment result, with a message and OK and cancel buttons. The message
 * depends on resultType: 2 selects the auto-renew hint at 14dip, and any other value selects the
 * failed-query text at 16dip. setResultType may be called before or after the views exist, because
 * onCreate applies the stored type when it builds the layout. Each button notifies the listener
 * first and then dismisses. The night shade is set from the current night mode on every show.
 */
package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.config.ReaderSettings;

public class PayCheckDialog extends Dialog {

    private PayCheckListener listener;
    private TextView messageView;
    private TextView okButton;
    private TextView cancelButton;
    private View nightShadeView;
    /**
     * Defaults to 1, so without a call to setResultType the failed-query message at 16dip is
     * shown.
     */
    private int resultType = 1;

    public PayCheckDialog(@NonNull Context context) {
        super(context, R.style.IOSDialogStyle);
        // Outside taps do not close the dialog, so a button or the back key must close it.
        setCanceledOnTouchOutside(false);
    }

    public PayCheckDialog setListener(PayCheckListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Before onCreate, messageView is null, so only the field is stored and onCreate applies it
     * later. After creation, the text and size change at once.
     */
    public PayCheckDialog setResultType(int whichType) {
        resultType = whichType;
        if (messageView != null) {
            if (whichType == 2) {
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                messageView.setText(R.string.auto_renew_query_charge_result_tips);
            } else {
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                messageView.setText(R.string.query_charge_result_failed);
            }
        }
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_check_dialog);
        messageView = (TextView) findViewById(R.id.msg);
        if (resultType == 2) {
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            messageView.setText(R.string.auto_renew_query_charge_result_tips);
        } else {
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            messageView.setText(R.string.query_charge_result_failed);
        }
        cancelButton = (TextView) findViewById(R.id.cancel);
        okButton = (TextView) findViewById(R.id.ok);
        nightShadeView = findViewById(R.id.night_model);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before dismiss, while the dialog is still showing.
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
            }
        });
        
        if (ReaderSettings.getInstance().isNightModeEnabled()) {
            nightShadeView.setVisibility(View.VISIBLE);
        } else {
            nightShadeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void show() {
        // super.show runs onCreate on the first show, so nightShadeView is assigned before it is
        // used below. Repeating the check here picks up a night mode change between shows, which
        // onCreate alone would miss because it runs only once.
        super.show();
        
        if (ReaderSettings.getInstance().isNightModeEnabled()) {
            nightShadeView.setVisibility(View.VISIBLE);
        } else {
            nightShadeView.setVisibility(View.GONE);
        }
    }

    public interface PayCheckListener {
        void onConfirm();

        void onCancel();
    }
}
