package com.zennora.reader.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zennora.reader.fragment.RankBookListFragment;
import com.zennora.reader.mvp.model.RespBean.DayRankChannelRespBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the day's best-seller rank page: one ranked book list per channel (rank type).
 */
public class ChannelPagerAdapter extends FragmentStatePagerAdapter {
    private final List<DayRankChannelRespBean.DayRankChannelBean> channels = new ArrayList<>();

    public ChannelPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setChannels(List<DayRankChannelRespBean.DayRankChannelBean> list) {
        channels.clear();
        if (list != null) {
            channels.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        DayRankChannelRespBean.DayRankChannelBean channel = channels.get(position);
        return RankBookListFragment.newInstance(0, channel == null ? 0 : channel.getType(), "day_hot");
    }

    @Override
    public int getCount() {
        return channels.size();
    }
}
