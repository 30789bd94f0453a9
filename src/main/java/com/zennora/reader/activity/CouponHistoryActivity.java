package com.zennora.reader.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.reader.fragment.CouponListFragment;

/**
 * The user's vouchers on a page of their own, the older coupon page (the account tab's voucher
 * item). While the app feature is on, the router sends its link to the my-coupon page instead
 * (arouter/CouponHistoryActivityInterceptor).
 */
@Route(path = "/go/couponhistory")
public class CouponHistoryActivity extends BaseActivity {

    @Override
    protected void initContent() {
        setTitle("我的代金券");
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, CouponListFragment.newInstance(1))
                .commitNow();
    }
}
