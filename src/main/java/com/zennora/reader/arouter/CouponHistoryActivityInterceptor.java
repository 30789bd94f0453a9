/*
 * Reroutes ARouter navigations to /go/couponhistory to /go/mycoupon when
 * ReadConfigUtil.isAppFeatureEnabled() is true, keeping the encoded query. Other navigations are
 * passed on unchanged.
 */
package com.zennora.reader.arouter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Interceptor;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.alibaba.android.arouter.launcher.ARouter;
import com.zennora.reader.util.ReadConfigUtil;

@Interceptor(name = "CouponHistoryActivity", priority = 7)
public class CouponHistoryActivityInterceptor implements IInterceptor {
    @Override
    public void init(Context context) {
    }

    @Override
    public void process(Postcard postcard, InterceptorCallback callback) {
        postcard.setTimeout(1);
        // The feature flag is checked before the path.
        if (ReadConfigUtil.isAppFeatureEnabled() && "/go/couponhistory".equals(postcard.getPath())) {
            Uri uri = postcard.getUri();
            if (TextUtils.isEmpty(uri.getEncodedQuery())) {
                ARouter.getInstance().build(Uri.parse("wkwnreader://app/go/mycoupon")).navigation();
            } else {
                ARouter.getInstance().build(Uri.parse("wkwnreader://app/go/mycoupon?"+uri.getEncodedQuery())).navigation();
            }
        } else {
            callback.onContinue(postcard);
        }
    }
}
