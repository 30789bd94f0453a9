package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.zennora.reader.mvp.model.RespBean.ReadEarnCoinsRespBean;

/** Shows the coins the user earned by reading (none known yet when data is null). */
public class EarnCoinsDialog extends Dialog {
    public EarnCoinsDialog(Context context, ReadEarnCoinsRespBean.DataBean data) {
        super(context);
        TextView text = new TextView(context);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(data == null ? "0" : (data.getTitle() == null ? "" : data.getTitle() + " ") + data.getCoins());
        setContentView(text);
    }
}
