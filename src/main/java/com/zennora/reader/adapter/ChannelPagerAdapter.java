package com.zennora.reader.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zennora.reader.fragment.PickupBookFragment;
import com.zennora.reader.fragment.RankBookListFragment;
import com.zennora.reader.mvp.model.ChannelBean;
import com.zennora.reader.mvp.model.RespBean.DayRankChannelRespBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the day's best-seller rank page: one ranked book list per channel (rank type); and of
 * the pickup page: one list per channel (ChannelBean) of the books offered at the user's level.
 */
public class ChannelPagerAdapter extends FragmentStatePagerAdapter {
    private final List<Object> channels = new ArrayList<>();
    private int userLevel;
    private int limitNum;

    public ChannelPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /** The pickup page's pager: userLevel picks the books offered; limitNum (how many may be picked) is kept. */
    public ChannelPagerAdapter(FragmentManager fm, int userLevel, int limitNum) {
        super(fm);
        this.userLevel = userLevel;
        this.limitNum = limitNum;
    }

    /** DayRankChannelBean or ChannelBean items. */
    public void setChannels(List<?> list) {
        channels.clear();
        if (list != null) {
            channels.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        if (channels.get(position) instanceof ChannelBean) {
            return PickupBookFragment.newInstance(((ChannelBean) channels.get(position)).getId(), userLevel);
        }
        DayRankChannelRespBean.DayRankChannelBean channel = (DayRankChannelRespBean.DayRankChannelBean) channels.get(position);
        return RankBookListFragment.newInstance(0, channel == null ? 0 : channel.getType(), "day_hot");
    }

    @Override
    public int getCount() {
        return channels.size();
    }
}
