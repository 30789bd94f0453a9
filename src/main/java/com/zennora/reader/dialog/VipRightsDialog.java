/*
 * Builds a dialog whose only content is one padded text view, then fills it from a VipRightBean.
 * The view is kept in a field, so updateRights can be called again at any time to replace the text
 * in place.
 */
package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.zennora.reader.mvp.model.VipRightBean;

/**
 * Lists what a VIP membership gives.
 */
public class VipRightsDialog extends Dialog {
    private final TextView textView;

    public VipRightsDialog(Context context, VipRightBean rights) {
        super(context);
        textView = new TextView(context);
        // 20 dp turned into pixels: at density 2.0 this gives 40 px on each side.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        setContentView(textView);
        updateRights(rights);
    }

    public void updateRights(VipRightBean rights) {
        StringBuilder text = new StringBuilder();
        if (rights != null) {
            if (!TextUtils.isEmpty(rights.title)) {
                text.append(rights.title).append('\n');
            }
            if (rights.rights != null) {
                for (String right : rights.rights) {
                    text.append("· ").append(right).append('\n');
                }
            }
        }
        // trim drops the newline left after the last line. A null bean, or one with no title and
        // no rights, leaves the text empty.
        textView.setText(text.toString().trim());
    }
}
