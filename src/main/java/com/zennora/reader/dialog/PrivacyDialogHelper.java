package com.zennora.reader.dialog;

import android.app.Activity;

import com.zennora.reader.config.PrefConfig;

/**
 * Asks for the privacy policy and service agreement before a page that needs them: agreeing
 * stores both consents (as the start's privacy dialog does) and tells the listener.
 */
public class PrivacyDialogHelper {

    public interface OnPrivacyResultListener {
        void onAgree();

        void onDismiss();
    }

    /** from: which entry asks (for statistics); extra: unused here. */
    public static void showPrivacyDialog(Activity activity, int from, Object extra, final OnPrivacyResultListener listener) {
        final UserPrivacyDialog dialog = new UserPrivacyDialog(activity);
        dialog.setListener(new UserPrivacyDialog.PrivacyDialogListener() {
            @Override
            public void onCancelClick(String cancelText) {
                dialog.dismiss();
                listener.onDismiss();
            }

            @Override
            public void onAgreeClick(String confirmText) {
                dialog.dismiss();
                PrefConfig.setHasAgreeProvancy(true);
                PrefConfig.setHasAgreeServiceProvancy(true);
                PrefConfig.setNeedShowProvancy(false);
                listener.onAgree();
            }

            @Override
            public void onTabSelected(int index) {
            }
        });
        dialog.show();
    }
}
