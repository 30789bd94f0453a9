/*
 * Shows the user's coupons of one type in a ListView, with a StateView laid over it for the
 * loading, retry and empty states. onViewCreated subscribes the fragment to the default EventBus
 * and calls onRetry, which asks ChargePresenter for the list under a tag built from the type. The
 * reply comes back on the main thread in handleCouponList, which skips replies carrying another
 * tag, so pages of different types can share one event type without taking each other's results.
 * onRetry is the only place a request starts, both at first and from the StateView's retry.
 */
package com.zennora.reader.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.zennora.reader.mvp.model.CouponBean;
import com.zennora.reader.mvp.model.RespBean.CouponListRespBean;
import com.zennora.reader.mvp.presenter.ChargePresenter;
import com.zennora.reader.view.StateView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the my-coupon screen: the user's gifts (type 0) or vouchers (type 1), loaded from
 * the server, one line each with its title and text.
 */
public class CouponListFragment extends BaseFragment implements StateView.StateListener {
    /**
     * Key of the coupon type in the arguments Bundle.
     */
    private static final String ARG_TYPE = "type";

    private int type;
    private ListView listView;
    private StateView stateView;

    public static CouponListFragment newInstance(int type) {
        CouponListFragment fragment = new CouponListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sent with the request and matched on the reply; type 1 gives "CouponListFragment1", so each
     * type's page takes only its own answers.
     */
    private String tag() {
        return "CouponListFragment" + type;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Read before onRetry uses tag(); with no arguments the page falls back to type 0.
        type = getArguments() == null ? 0 : getArguments().getInt(ARG_TYPE);
        // The StateView is added after the ListView, so it is drawn above it in the FrameLayout
        // and covers the list while it shows.
        FrameLayout root = new FrameLayout(inflater.getContext());
        listView = new ListView(inflater.getContext());
        root.addView(listView);
        stateView = new StateView(inflater.getContext());
        stateView.setStateListener(this);
        root.addView(stateView);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // BaseFragment registered it already when it was created; not again
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        onRetry();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onRetry() {
        // Loading shows first, so a tap on retry replaces the retry view at once.
        stateView.showLoading();
        ChargePresenter.getInstance().requestCouponList(type, tag());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCouponList(CouponListRespBean resp) {
        // Replies for another tag leave this page's state untouched.
        if (!tag().equals(resp.getTag())) {
            return;
        }
        // Any non-zero code counts as a failure and offers retry; the list keeps its last adapter.
        if (resp.getCode() != 0) {
            stateView.showRetry();
            return;
        }
        List<String> lines = new ArrayList<>();
        if (resp.hasData() && resp.getData().getItems() != null) {
            for (CouponBean coupon : resp.getData().getItems()) {
                String title = coupon.title != null ? coupon.title : coupon.name;
                // A coupon with no desc is its title alone; otherwise the title and desc share one
                // row on two lines, so title "A" and desc "B" give "A\nB".
                lines.add(coupon.desc == null ? title : title + "\n" + coupon.desc);
            }
        }
        // No data, null items and an empty item list all end here alike.
        if (lines.isEmpty()) {
            stateView.showNoData();
            return;
        }
        stateView.hide();
        // A new adapter on each reply replaces the whole list rather than adding to it.
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, lines));
    }
}
