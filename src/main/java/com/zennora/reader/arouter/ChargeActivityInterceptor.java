/*
 * Reroutes ARouter navigations to /go/charge to /go/newcharge while
 * ReadConfigUtil.isRemadButtonOn() is true, keeping the encoded query. Every other navigation is
 * passed on through callback.onContinue.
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

@Interceptor(name = "ChargeActivityInterceptor", priority = 6)
public class ChargeActivityInterceptor implements IInterceptor {
    @Override
    public void init(Context context) {
    }

    @Override
    public void process(Postcard postcard, InterceptorCallback callback) {
        // ARouter measures the postcard timeout in seconds.
        postcard.setTimeout(1);
        if ("/go/charge".equals(postcard.getPath()) && ReadConfigUtil.isRemadButtonOn()) {
            Uri uri = postcard.getUri();
            if (TextUtils.isEmpty(uri.getEncodedQuery())) {
                ARouter.getInstance().build(Uri.parse("wkwnreader://app/go/newcharge")).navigation();
            } else {
                ARouter.getInstance().build(Uri.parse("wkwnreader://app/go/newcharge?"+uri.getEncodedQuery())).navigation();
            }
        }else {
            callback.onContinue(postcard);
        }
    }
}
