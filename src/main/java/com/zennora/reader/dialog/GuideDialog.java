/*
 * Builds a small guide dialog in code from the fragment arguments that showGuide fills in. The
 * text, the image resource and the button text travel in those arguments and are read back in
 * onCreateView. The listener is kept in a plain field instead, so a GuideDialog the framework
 * recreates from its arguments shows the same content but has a null actionListener, and its
 * button then only closes it.
 */
package com.zennora.reader.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.novel.reader.lian.R;

/**
 * A one-time guide for a level task: a picture, a line of text and an action button that closes
 * the guide and tells the listener.
 */
public class GuideDialog extends DialogFragment {
    /**
     * Keys of the argument bundle that showGuide writes and onCreateView reads.
     */
    private static final String ARG_TEXT = "text";
    private static final String ARG_IMAGE = "image";
    private static final String ARG_ACTION = "action";

    /**
     * Set only by showGuide; null after the framework recreates the fragment.
     */
    private ActionListener actionListener;

    /** Told when the guide's action button is pressed. */
    public interface ActionListener {
        void onAction();
    }

    /** Shows the guide of the task (the task id names the dialog, so one shows per task). */
    public static void showGuide(FragmentManager manager, int taskId, String text, int imageRes, String actionText,
                                 ActionListener listener) {
        GuideDialog dialog = new GuideDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TEXT, text);
        args.putInt(ARG_IMAGE, imageRes);
        args.putString(ARG_ACTION, actionText);
        dialog.setArguments(args);
        // The listener cannot go into the Bundle, so it is set directly on this instance.
        dialog.actionListener = listener;
        // Tagged with the task id: for example, task 3 gives "level_task_guide_3".
        dialog.show(manager, "level_task_guide_" + taskId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before the fragment's dialog is created, so the style applies to it.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not null when shown through showGuide, which always sets arguments.
        Bundle args = getArguments();
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundResource(R.color.white_main);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        ImageView image = new ImageView(inflater.getContext());
        // A missing image key reads as 0.
        image.setImageResource(args.getInt(ARG_IMAGE));
        root.addView(image);
        TextView text = new TextView(inflater.getContext());
        text.setText(args.getString(ARG_TEXT));
        text.setPadding(0, padding, 0, padding);
        root.addView(text);
        TextView action = new TextView(inflater.getContext());
        action.setText(args.getString(ARG_ACTION));
        action.setTextColor(getResources().getColor(R.color.red_main));
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes first, then notifies, so the listener acts with the guide already gone.
                dismiss();
                if (actionListener != null) {
                    actionListener.onAction();
                }
            }
        });
        root.addView(action);
        return root;
    }
}
