/*
 * Builds the whole account-change dialog in code in the constructor, so setMessage and setChatUrl
 * can be called before or after show. The chat button starts hidden and appears only once
 * setChatUrl gets a non-empty address. Pressing it closes the dialog, opens that address and
 * records a click for the page code given at construction. The other button only closes the
 * dialog.
 */
package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ActivityNavigator;

/**
 * Tells the user their account changed on the server, with a button to the service chat page
 * when the server gave one.
 */
public class AccountChangeDialog extends Dialog {

    private final String pageCode;
    private final TextView messageView;
    private final TextView chatView;
    /**
     * Read when the chat button is pressed, so the address from the latest setChatUrl call is the
     * one opened.
     */
    private String chatUrl;

    public AccountChangeDialog(final Context context, String pageCode) {
        super(context, R.style.IOSDialogStyle);
        this.pageCode = pageCode;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // 20dp in pixels, used for the panel's padding, the gap under the message and the side
        // padding of the first button; at density 3 it is 60px.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        messageView = new TextView(context);
        messageView.setPadding(0, 0, 0, padding);
        root.addView(messageView);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        TextView okView = new TextView(context);
        okView.setText("我知道了");
        okView.setPadding(padding, 0, padding, 0);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        buttons.addView(okView);
        chatView = new TextView(context);
        chatView.setText("联系客服");
        chatView.setVisibility(View.GONE);
        chatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes before navigating, so the dialog is not left open over the page the
                // address opens.
                dismiss();
                ActivityNavigator.openUrl(context, chatUrl);
                StatManager.getInstance().onClickEvent(null, AccountChangeDialog.this.pageCode, null,
                        "account_change_chat", -1, null, System.currentTimeMillis(), -1, null);
            }
        });
        buttons.addView(chatView);
        root.addView(buttons);
        setContentView(root);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    /** The service chat page; none hides the chat button. */
    public void setChatUrl(String chatUrl) {
        this.chatUrl = chatUrl;
        // Null and empty both count as no address and hide the button.
        chatView.setVisibility(TextUtils.isEmpty(chatUrl) ? View.GONE : View.VISIBLE);
    }
}
