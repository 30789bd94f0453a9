package com.zennora.reader.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zennora.reader.fragment.RankBookListFragment;
import com.zennora.reader.mvp.model.RespBean.RankChannelRespBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the rank page: one ranked book list per rank channel.
 */
public class RankPagerAdapter extends FragmentStatePagerAdapter {
    private final List<RankChannelRespBean.DataBean> channels = new ArrayList<>();
    private String rankTabKey;

    public RankPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /** The channels shown, the rank list they belong to, and the route the page was opened with. */
    public void setData(List<RankChannelRespBean.DataBean> data, String rankTabKey, String routeUri) {
        channels.clear();
        if (data != null) {
            channels.addAll(data);
        }
        this.rankTabKey = rankTabKey;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        RankChannelRespBean.DataBean channel = channels.get(position);
        return RankBookListFragment.newInstance(channel == null ? 0 : channel.getChannel_id(), 0, rankTabKey);
    }

    @Override
    public int getCount() {
        return channels.size();
    }
}
