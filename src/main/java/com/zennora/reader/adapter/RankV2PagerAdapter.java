package com.zennora.reader.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.zennora.reader.fragment.RankBookListFragment;
import com.zennora.reader.mvp.model.RespBean.RankChannelRespBean;

import java.util.List;

/**
 * Pages of the rank v2 page: one ranked book list per rank channel, each for the period the page
 * was opened with.
 */
public class RankV2PagerAdapter extends RankPagerAdapter {
    private int periodId;

    public RankV2PagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setData(List<RankChannelRespBean.DataBean> data, String rankTabKey, int periodId, String routeUri) {
        this.periodId = periodId;
        setData(data, rankTabKey, routeUri);
    }

    @Override
    public Fragment getItem(int position) {
        RankBookListFragment fragment = (RankBookListFragment) super.getItem(position);
        fragment.getArguments().putInt(RankBookListFragment.ARG_PERIOD, periodId);
        return fragment;
    }
}
