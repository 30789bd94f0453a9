/*
 * Intercepts ARouter navigations to the two book-detail paths and may replace them with a
 * different navigation. When either UserUtils skip check is true, a navigation to /go/bookdetail
 * or /go/newbookdetail is dropped and a new one to the read page is started with the same encoded
 * query. Otherwise, in ActivityNavigator's special mode, /go/bookdetail is rerouted to
 * /go/newbookdetail. Any other navigation goes on through callback.onContinue.
 */
package com.zennora.reader.arouter;

import android.content.Context;
import android.net.Uri;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Interceptor;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.alibaba.android.arouter.launcher.ARouter;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.UserUtils;

@Interceptor(name = "BookDetailActivity", priority = 8)
public class BookDetailActivityInterceptor implements IInterceptor {
    @Override
    public void init(Context context) {
    }

    @Override
    public void process(Postcard postcard, InterceptorCallback callback) {
        postcard.setTimeout(1);
        if(postcard!=null){
            LogUtil.d("cover","opt:"+UserUtils.shouldSkipBookDetailForUser()+" path:"+postcard.getPath());
        }
        if((UserUtils.shouldSkipBookDetailForUser() || UserUtils.shouldSkipBookDetail()) && postcard!=null && ("/go/bookdetail".equals(postcard.getPath()) || "/go/newbookdetail".equals(postcard.getPath()))){//跳入阅读页
            Uri extras = postcard.getUri();
            ARouter.getInstance().build(Uri.parse("wkwnreader://app/go/read?"+(extras.getEncodedQuery() != null ? extras.getEncodedQuery() : ""))).navigation();
        }else {
            //参数不变，跳转到新的详情页
            if (ActivityNavigator.isSpecialMode() && "/go/bookdetail".equals(postcard.getPath())) {
                Uri extras = postcard.getUri();
                ARouter.getInstance().build(Uri.parse("wkwnreader://app/go/newbookdetail?" + (extras.getEncodedQuery() != null ? extras.getEncodedQuery() : ""))).navigation();
            } else {
                callback.onContinue(postcard);
            }
        }
    }
}
