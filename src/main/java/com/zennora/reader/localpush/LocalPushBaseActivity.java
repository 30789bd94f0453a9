package com.zennora.reader.localpush;

import com.zennora.reader.activity.BaseActivity;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.LocalPushDataBean;
import com.zennora.reader.network.service.ConfigService;

/**
 * Base of the local push windows: they set their content before onCreate and set up their views
 * in initView; they report their state (0 shown, 1 clicked, 2 closed) to the push server.
 */
public abstract class LocalPushBaseActivity extends BaseActivity {

    protected abstract void initView();

    @Override
    protected void initContent() {
        initView();
    }

    /** False keeps the status bar uncoloured. */
    public boolean needStatusBarTint() {
        return true;
    }

    /** False leaves the navigation bar as the system draws it. */
    public boolean needNavigationBarTint() {
        return true;
    }

    /** False: the window shows no floating reading entry over it. */
    protected boolean needFloatView() {
        return true;
    }

    /** False hides the action bar. */
    public boolean isActionBarEnabled() {
        return true;
    }

    @Override
    protected boolean isTitleBarHidden() {
        return !isActionBarEnabled() || !needStatusBarTint();
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return !needStatusBarTint();
    }

    /** Reports the push's state to the server, in the background; nothing for a push without extra data. */
    protected void reportPushStatus(final int status, final LocalPushDataBean.ExtInfoData extInfo) {
        if (extInfo == null) {
            return;
        }
        WKRApplication.get().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                ConfigService.getInstance().reportPushStatus(extInfo.push_id, status);
            }
        });
    }
}
