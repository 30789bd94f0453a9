/*
 * Hosts a RemindFragment in a small floating window, placed at the top or bottom of the screen
 * according to show_location, while touches outside fall through to what lies behind. The activity
 * registers itself with WKRApplication on create and clears that registration in finish. It passes
 * key and back events to the fragment, and on a new intent it rebuilds the fragment from the new
 * extras.
 */
package com.zennora.reader.localpush;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.novel.reader.lian.R;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.mvp.model.RespBean.PushStrongRemindRespBean;
import com.zennora.reader.util.DensityUtil;

public class PushStrongRemindActivity extends LocalPushBaseActivity {

    /**
     * These values are read from the extras and passed unchanged to RemindFragment.newInstance.
     */
    private int showLocation;
    private PushStrongRemindRespBean.DataBean showData;
    private RemindFragment pushFragment;
    private int type;
    private long matchTime;

    @Override
    protected String getPageCode() {
        return "";
    }

    @Override
    protected void initView() {
        // Locations 4 and 5 and all others get their fragment from RemindFragment.
        if (showLocation == 4 || showLocation == 5) {
            pushFragment = RemindFragment.newInstance(showLocation, showData, type, matchTime);
        } else {
            pushFragment = RemindFragment.newInstance(showLocation, showData, type, matchTime);
        }
        // replace swaps out any earlier fragment, so a new intent leaves just one.
        // commitAllowingStateLoss lets the commit go through even after state has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_push_container, pushFragment).commitAllowingStateLoss();
    }

    @Override
    public void finish() {
        // Clears the reference set in onCreate before finishing, which also covers the early
        // finish when showData is null.
        WKRApplication.getInstance().setStrongRemindActivity(null);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, and then the fragment is told.
        super.onBackPressed();
        if (pushFragment != null) {
            pushFragment.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The activity registers first, so the application can reach it while it is shown.
        WKRApplication.getInstance().setStrongRemindActivity(this);
        readIntentData(getIntent());
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        // The assignment replaces the existing flags. Outside touches go to the windows behind,
        // and this window is told of them as outside events.
        wl.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        // Locations 0, 1 and 4 pin the window to the top, just below the status bar. Every other
        // location pins it to the bottom, 50 dp up.
        if (showLocation == 0
                || showLocation == 1
                || showLocation == 4) {
            wl.gravity = Gravity.TOP;
            wl.y = DensityUtil.getStatusBarHeight(this);
        } else {
            wl.gravity = Gravity.BOTTOM;
            wl.y = DensityUtil.dp2px(50);
        }

        getWindow().addFlags(wl.flags);
        getWindow().setAttributes(wl);
        setContentView(R.layout.activity_push_strong);
        super.onCreate(savedInstanceState);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Without data the window is still set up, and then it finishes at once.
        if (showData == null) {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (showData != null) {
            outState.putSerializable("show_data", showData);
        }
        outState.putInt("type", type);
        outState.putLong("matchTime", matchTime);
        outState.putInt("show_location", showLocation);
    }

    @Override
    public boolean needStatusBarTint() {
        return false;
    }

    @Override
    public boolean needNavigationBarTint() {
        return false;
    }

    @Override
    protected boolean needFloatView() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment gets each key first, and only the keys it declines reach the default
        // handling.
        if (pushFragment.onKeyDown(keyCode, event)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (pushFragment.onKeyUp(keyCode, event)) {
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readIntentData(intent);
        initView();
    }

    private void readIntentData(Intent intent) {
        if (intent == null) {
            return;
        }
        showLocation = intent.getIntExtra("show_location", 0);
        showData = (PushStrongRemindRespBean.DataBean) intent.getSerializableExtra("show_data");
        type = intent.getIntExtra("type", 0);
        matchTime = intent.getLongExtra("matchTime", 0);
    }

}
