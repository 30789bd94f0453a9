/*
 * Turns a list of channel tabs into pages. Each page is a new `BookStoreFragment` for the tab's
 * key, the channel id and the source "vip". `setData` must run before pages are asked for, since
 * the count is the size of the copied tab list.
 */
package com.zennora.reader.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zennora.reader.fragment.BookStoreFragment;
import com.zennora.reader.mvp.model.RespBean.VipListTabRespBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the VIP list page: the book store feed of each tab's channel.
 */
public class payToFreePush extends FragmentStatePagerAdapter {
    private final List<VipListTabRespBean.ChannelTabBean> tabs = new ArrayList<>();
    private int channelId;

    public payToFreePush(FragmentManager fm) {
        super(fm);
    }

    public void setData(List<VipListTabRespBean.ChannelTabBean> list, String channelId) {
        // Copies the entries, so later changes to the caller's list do not alter the page count
        // behind the pager's back.
        tabs.clear();
        if (list != null) {
            tabs.addAll(list);
        }
        // `parseInt` throws `NumberFormatException` for null or non-numeric text. By then the tabs
        // have already been replaced, and no notify follows.
        this.channelId = Integer.parseInt(channelId);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        VipListTabRespBean.ChannelTabBean tab = tabs.get(position);
        // A null tab entry yields a null key.
        return BookStoreFragment.newInstance(tab == null ? null : tab.getKey(), null, channelId, "vip");
    }

    @Override
    public int getCount() {
        return tabs.size();
    }
}
