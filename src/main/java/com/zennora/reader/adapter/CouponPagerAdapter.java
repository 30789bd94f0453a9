package com.zennora.reader.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zennora.reader.fragment.CouponListFragment;

/**
 * The two pages of the my-coupon screen: page 0 the user's gifts, page 1 the vouchers.
 */
public class CouponPagerAdapter extends FragmentPagerAdapter {

    public CouponPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return CouponListFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return 2;
    }
}
