package com.zennora.reader.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The book store page of one channel (its key, its A/B id as text and as a number, and its
 * layout style), as the lock screen embeds it.
 */
public class BookStoreFragment extends BaseFragment {
    private static final String ARG_KEY = "channel_key";
    private static final String ARG_ABID = "channel_abid";
    private static final String ARG_CHANNEL_ID = "channel_id";
    private static final String ARG_STYLE = "channel_style";

    public static BookStoreFragment newInstance(String key, String abid, int channelId, String style) {
        BookStoreFragment fragment = new BookStoreFragment();
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);
        args.putString(ARG_ABID, abid);
        args.putInt(ARG_CHANNEL_ID, channelId);
        args.putString(ARG_STYLE, style);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}
