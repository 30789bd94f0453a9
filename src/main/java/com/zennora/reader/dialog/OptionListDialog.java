package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.novel.reader.lian.R;

import java.util.List;

/**
 * A bottom dialog of the audio player listing options, one row each, the one in force selected.
 * Choosing a row or the close button tells the subclass and closes the dialog.
 */
public abstract class OptionListDialog<T> extends Dialog {
    private final String title;
    private T current;
    private List<T> options;
    private LinearLayout listView;

    protected OptionListDialog(Context context, String title) {
        super(context, R.style.IOSDialogStyle);
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_option_list);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
        }
        ((TextView) findViewById(R.id.option_list_title)).setText(title);
        listView = findViewById(R.id.option_list);
        findViewById(R.id.option_list_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClick();
                dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        fillRows();
    }

    /** The option in force (may be null) and all options offered. */
    protected void setOptions(T current, List<T> options) {
        this.current = current;
        this.options = options;
        if (listView != null) {
            fillRows();
        }
    }

    private void fillRows() {
        listView.removeAllViews();
        if (options == null) {
            return;
        }
        for (final T option : options) {
            TextView row = (TextView) getLayoutInflater().inflate(R.layout.item_option_row, listView, false);
            row.setText(labelOf(option));
            row.setSelected(isCurrent(current, option));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    current = option;
                    onOptionSelected(option);
                    dismiss();
                }
            });
            listView.addView(row);
        }
    }

    /** The text of the option's row. */
    protected abstract String labelOf(T option);

    /** Whether the option's row is shown selected, given the option in force (may be null). */
    protected abstract boolean isCurrent(T current, T option);

    protected abstract void onOptionSelected(T option);

    protected abstract void onCloseClick();
}
