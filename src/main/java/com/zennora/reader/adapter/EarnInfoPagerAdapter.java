package com.zennora.reader.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zennora.reader.fragment.BaseFragment;

/**
 * The two pages of the earnings page, coins and cash; the amounts themselves are shown above the
 * pager, so the pages hold nothing of their own.
 */
public class EarnInfoPagerAdapter extends FragmentPagerAdapter {

    public EarnInfoPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return new BaseFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
