package com.zennora.reader.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


/**
 * The shelf's scroll popup of the categories most read now; tapping it closes it. The backend
 * serves no such data, so the popup only shows its close link.
 */
public class HotReadingCategoryFragment extends BaseFragment {
    private OnCloseListener closeListener;

    public interface OnCloseListener {
        void onCloseClick();
    }

    public static HotReadingCategoryFragment newInstance(String pageCode) {
        HotReadingCategoryFragment fragment = new HotReadingCategoryFragment();
        Bundle args = new Bundle();
        args.putString("page_code", pageCode);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView close = new TextView(inflater.getContext());
        close.setText("\u5173\u95ed");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onCloseClick();
                }
            }
        });
        return close;
    }
}
