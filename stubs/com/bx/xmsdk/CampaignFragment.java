package com.bx.xmsdk;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the Xiaoman ad SDK's campaign page (com.bx.xmsdk, not served). There is no ad
 * platform here: the page for any place id loads no campaign, so it stays empty; it tells its
 * page listener an empty title and a finished load, and Back leaves it at once.
 */
public class CampaignFragment extends Fragment {

    public interface CallBack {
        void onSuccess(String msg);

        void onFailure(String code, String msg);
    }

    /** Told the page's title and load progress (0-100). */
    public interface PageListener {
        void onTitle(String title);

        void onProgress(int progress);
    }

    private PageListener pageListener;

    public static CampaignFragment newInstance(String placeId) {
        CampaignFragment fragment = new CampaignFragment();
        Bundle args = new Bundle();
        args.putString("placeId", placeId);
        fragment.setArguments(args);
        return fragment;
    }

    public void setPageListener(PageListener listener) {
        pageListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (pageListener != null) {
            pageListener.onTitle("");
            pageListener.onProgress(100);
        }
    }

    /** Nothing to go back to inside the page: the host may close. */
    public void backButtonClick(CallBack callBack) {
        callBack.onSuccess("no campaign");
    }
}
