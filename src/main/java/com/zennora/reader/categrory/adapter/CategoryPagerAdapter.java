/*
 * Supplies one page fragment per channel to a ViewPager. When the new style is on, each page is a
 * filter-style fragment that also carries a source tag and position; otherwise it is a plain
 * channel-list fragment. The channel list is kept by reference, and both setters call
 * notifyDataSetChanged.
 */
package com.zennora.reader.categrory.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.zennora.reader.categrory.ChannelFilterFragment;
import com.zennora.reader.categrory.ChannelListFragment;
import com.zennora.reader.mvp.model.ChannelBean;

import java.util.List;

public class CategoryPagerAdapter extends FragmentPagerAdapter {
    private List<ChannelBean> channels;
    private boolean useNewStyle;
    private String sourceTag;
    private int sourcePosition;

    public CategoryPagerAdapter(FragmentManager fm, boolean useNewStyle) {
        super(fm);
        this.useNewStyle = false;
        // These source defaults stay in effect until setChannelsWithSource replaces them. Only the
        // filter-style pages receive them.
        this.sourceTag = "";
        this.sourcePosition = -1;
        this.useNewStyle = useNewStyle;
    }

    public Fragment findFragment(FragmentManager fm, ViewPager vp, int position) {
        if (fm == null || vp == null) {
            return null;
        }
        // Rebuilds the tag that FragmentPagerAdapter gives to the fragments it adds: the pager's
        // view id plus the item id, which by default is the position. For example, the third page
        // is looked up under the pager id and 2.
        return fm.findFragmentByTag("android:switcher:" + vp.getId() + ":" + position);
    }

    public void setChannels(List<ChannelBean> channels) {
        this.channels = channels;
        notifyDataSetChanged();
    }

    public void setChannelsWithSource(List<ChannelBean> channels, String sourceTag, int sourcePosition) {
        this.channels = channels;
        this.sourceTag = sourceTag;
        this.sourcePosition = sourcePosition;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.channels == null ? 0 : this.channels.size();
    }

    public Fragment getItem(int position) {

        return this.useNewStyle ? ChannelFilterFragment.newInstance(this.channels.get(position), this.sourceTag, this.sourcePosition) : ChannelListFragment.newInstance(this.channels.get(position));
    }

    public int getItemPosition(Object object) {
        if (this.channels == null || this.channels.isEmpty()) {
            // With no channels, every existing page is reported as gone, so the pager drops them.
            // Otherwise the default keeps existing fragments where they are.
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }
}
