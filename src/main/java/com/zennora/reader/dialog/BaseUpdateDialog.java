package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.novel.reader.lian.R;

/**
 * Base of the new-version offers: keeps the title, release notes and button texts set before the
 * dialog is shown and puts them in its layout, the buttons clicking to the subclass.
 */
public abstract class BaseUpdateDialog extends Dialog implements View.OnClickListener {
    private CharSequence title;
    private CharSequence content;
    private CharSequence confirmText;
    private CharSequence cancelText;

    protected BaseUpdateDialog(Context context) {
        super(context, R.style.IOSDialogStyle);
    }

    /** Shows the layout and fills its title, notes, confirm and cancel views. */
    protected void bindViews(int layoutId, int titleId, int contentId, int confirmId, int cancelId) {
        setContentView(layoutId);
        ((TextView) findViewById(titleId)).setText(title);
        ((TextView) findViewById(contentId)).setText(content);
        TextView confirmView = (TextView) findViewById(confirmId);
        TextView cancelView = (TextView) findViewById(cancelId);
        confirmView.setText(confirmText);
        cancelView.setText(cancelText);
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setContent(CharSequence content) {
        this.content = content;
    }

    public void setConfirmText(CharSequence confirmText) {
        this.confirmText = confirmText;
    }

    public void setCancelText(CharSequence cancelText) {
        this.cancelText = cancelText;
    }
}
