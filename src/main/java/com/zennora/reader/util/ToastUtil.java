package com.zennora.reader.util;

import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.zennora.reader.application.WKRApplication;

/**
 * Shows short toasts through the application context, from any thread.
 */
public class ToastUtil {

    /** Shows the text as a short toast; empty text shows nothing. */
    public static void show(final CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(WKRApplication.get(), text, Toast.LENGTH_SHORT).show();
        } else {
            WKRApplication.get().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(WKRApplication.get(), text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
