/*
 * Forwards every selection change of an EditText, including a caret that only moves, to one
 * optional listener; the platform handles the change first and the listener sees the result.
 */
package com.zennora.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that tells a listener when its selection (the caret) moves.
 */
public class SelectionObservedEditText extends EditText {

    private OnSelectionChangedListener selectionListener;

    public SelectionObservedEditText(Context context) {
        super(context);
    }

    public SelectionObservedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.selectionListener = listener;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // The superclass runs first, so the selection is already applied when the listener hears
        // of it.
        super.onSelectionChanged(selStart, selEnd);
        // The null check covers changes that come before a listener is set or after it is cleared
        // with null.
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selStart, selEnd);
        }
    }

    /**
     * selStart and selEnd are equal when the caret moved without selecting text.
     */
    public interface OnSelectionChangedListener {
        void onSelectionChanged(int selStart, int selEnd);
    }
}
