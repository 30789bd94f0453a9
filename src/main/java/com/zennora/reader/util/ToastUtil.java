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

    /** Shows the text as a toast, a long one when {@code longDuration}; empty text shows nothing. */
    public static void show(final CharSequence text, final boolean longDuration) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        final int duration = longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(WKRApplication.get(), text, duration).show();
        } else {
            WKRApplication.get().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(WKRApplication.get(), text, duration).show();
                }
            });
        }
    }

    /** Shows the text as a short toast; the context is not needed, the application's is used. */
    public static void showToast(android.content.Context context, CharSequence text) {
        show(text);
    }

    /** Shows the string resource as a short toast. */
    public static void showToast(android.content.Context context, int resId) {
        show(WKRApplication.get().getString(resId));
    }

    /** Shows the string resource as a short toast. */
    public static void showToast(int resId) {
        show(WKRApplication.get().getString(resId));
    }

    /** Shows the text with the icon on its left as a short toast, on the main thread. */
    public static void showIconToast(final CharSequence text, final android.graphics.drawable.Drawable icon) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                android.widget.TextView view = new android.widget.TextView(WKRApplication.get());
                int padding = (int) (12 * WKRApplication.get().getResources().getDisplayMetrics().density);
                view.setPadding(padding, padding / 2, padding, padding / 2);
                view.setCompoundDrawablePadding(padding / 2);
                view.setBackgroundColor(0xCC000000);
                view.setTextColor(0xFFFFFFFF);
                view.setText(text);
                if (icon != null) {
                    icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                    view.setCompoundDrawables(icon, null, null, null);
                }
                Toast toast = new Toast(WKRApplication.get());
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(view);
                toast.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            WKRApplication.get().getMainHandler().post(show);
        }
    }
}
