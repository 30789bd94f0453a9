/*
 * Reports through its host, which must be a LocalPushBaseActivity since report casts getActivity
 * to it. Each report goes both to StatManager under "wkr_strong_remind" and to the push server
 * with a status: 0 shown, 1 clicked, 2 closed. The hosting activity calls onBackPressed, onKeyDown
 * and onKeyUp.
 */
package com.zennora.reader.localpush;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.bean.LocalPushDataBean;
import com.zennora.reader.glide.GlideUtils;
import com.zennora.reader.mvp.model.RespBean.PushStrongRemindRespBean;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.ExtInfoJsonUtils;

import org.json.JSONObject;

/**
 * The strong remind's content: cover, title and text of the book or link it carries. A click
 * opens it; the close button or Back closes it. Show, click and close are reported.
 */
public class RemindFragment extends Fragment {

    /**
     * Stays null when the arguments carry no data; then no listeners are set and nothing is
     * reported.
     */
    private PushStrongRemindRespBean.DataBean data;
    private LocalPushDataBean.ExtInfoData extInfo;

    /**
     * Only data and type go into the arguments Bundle, which is what onCreateView reads back.
     */
    public static RemindFragment newInstance(int showLocation, PushStrongRemindRespBean.DataBean data, int type,
                                             long matchTime) {
        RemindFragment fragment = new RemindFragment();
        Bundle args = new Bundle();
        args.putSerializable("show_data", data);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_strong_remind, container, false);
        data = (PushStrongRemindRespBean.DataBean) getArguments().getSerializable("show_data");
        if (data == null) {
            return view;
        }
        // Built from the remind's push_id and the type argument, so the push server is told which
        // push changed state.
        extInfo = new LocalPushDataBean.ExtInfoData();
        extInfo.push_id = data.push_id;
        extInfo.push_type = getArguments().getInt("type");
        ((TextView) view.findViewById(R.id.tv_remind_title)).setText(data.title);
        ((TextView) view.findViewById(R.id.tv_remind_content)).setText(data.content);
        GlideUtils.loadImgFromUrl(getContext(), data.cover, (ImageView) view.findViewById(R.id.iv_remind_cover),
                R.drawable.ic_default_cover);
        // The close button reports close type 0; Back reports 1.
        view.findViewById(R.id.iv_remind_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(0);
            }
        });
        // A tap anywhere on the card opens the link, reports a click (status 1) and finishes the
        // host; no close event is sent for it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openUrl(getActivity(), data.url);
                report("wkr27010534", 1, -1);
                getActivity().finish();
            }
        });
        ExtInfoJsonUtils.onPushShown();
        // Runs each time the view is created, with closeType -1 so no close type is added.
        report("wkr27010533", 0, -1);
        return view;
    }

    /**
     * closeType below 0 leaves push_close_type out: show and click pass -1, while close(0) adds
     * push_close_type 0. A failing put is ignored, so the event is still sent.
     */
    private void report(String itemCode, int status, int closeType) {
        JSONObject json = ExtInfoJsonUtils.toJson(extInfo, null);
        try {
            if (closeType >= 0) {
                json.put("push_close_type", closeType);
            }
        } catch (Exception ignore) {
        }
        StatManager.getInstance().onCustomEvent(null, "wkr_strong_remind", null, itemCode, data.book_id, null,
                System.currentTimeMillis(), json);
        ((LocalPushBaseActivity) getActivity()).reportPushStatus(status, extInfo);
    }

    private void close(int closeType) {
        // Reported before finish, while the fragment is still attached to its host.
        report("wkr27010535", 2, closeType);
        getActivity().finish();
    }

    /** Back closes the remind (close type 1); the activity has finished itself by then. */
    public void onBackPressed() {
        // Without data, report would fail on data.book_id, so Back reports nothing then.
        if (data != null) {
            report("wkr27010535", 2, 1);
        }
    }

    /**
     * Returning false leaves every key to the host activity.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
}
