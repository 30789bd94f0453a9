package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.stat.StatManager;

import org.json.JSONObject;

/**
 * Base of the charge pages' offer dialogs: a title, a text and two buttons built in code, and the
 * page's statistics codes under which the show and the clicks are reported.
 */
public abstract class ChargeOfferDialog extends Dialog {
    private String pageCode;
    private String itemCode;
    private String extSourceId;

    protected ChargeOfferDialog(Context context) {
        super(context, R.style.IOSDialogStyle);
    }

    public void setStatParams(String pageCode, String itemCode, String extSourceId) {
        this.pageCode = pageCode;
        this.itemCode = itemCode;
        this.extSourceId = extSourceId;
    }

    /**
     * Sets the content: the title, the text, then a secondary and a main button side by side at
     * the end. Returns the main button.
     */
    protected TextView setOfferContent(CharSequence title, CharSequence desc, CharSequence secondaryText,
                                       View.OnClickListener secondaryClick, CharSequence mainText,
                                       View.OnClickListener mainClick) {
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        TextView titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setText(title);
        root.addView(titleView);
        TextView descView = new TextView(context);
        descView.setPadding(0, padding / 2, 0, padding / 2);
        descView.setText(desc);
        root.addView(descView);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        TextView secondaryView = new TextView(context);
        secondaryView.setText(secondaryText);
        secondaryView.setPadding(padding, 0, padding, 0);
        secondaryView.setOnClickListener(secondaryClick);
        buttons.addView(secondaryView);
        TextView mainView = new TextView(context);
        mainView.setText(mainText);
        mainView.setOnClickListener(mainClick);
        buttons.addView(mainView);
        root.addView(buttons);
        setContentView(root);
        return mainView;
    }

    /** Reports the show under the page's codes, with the extra data (may be null). */
    protected void reportShow(JSONObject ext) {
        StatManager.getInstance().onShowEvent(extSourceId, pageCode, null, itemCode, -1, null,
                System.currentTimeMillis(), -1, ext);
    }

    /** Reports a click under the page's codes, with the extra data (may be null). */
    protected void reportClick(JSONObject ext) {
        StatManager.getInstance().onClickEvent(extSourceId, pageCode, null, itemCode, -1, null,
                System.currentTimeMillis(), -1, ext);
    }
}
