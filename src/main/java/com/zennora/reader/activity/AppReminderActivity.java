/*
 * A settings screen with one switch that mirrors the app reminder value in ReaderPrefs, stored as
 * 1 for on and 0 for off. initContent inflates the layout, finds the switch and then wires it.
 * When the screen is destroyed, the stored value is reported as a custom stat event.
 */
package com.zennora.reader.activity;

import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.widget.CompoundButton;

import com.novel.reader.lian.R;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ReaderPrefs;

import org.json.JSONObject;

public class AppReminderActivity extends BaseActivity {
    private SwitchCompat swt;

    private void setupSwitch() {
        swt.setClickable(true);
        // The listener is attached before setChecked, so restoring the stored state can fire it
        // and write the same value back.
        swt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                ReaderPrefs.setAppReminderSwitch(b ? 1 : 0);
            }
        });
        swt.setChecked(ReaderPrefs.getAppReminderSwitch() == 1);
    }

    private void initView() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setToolbarTitle(getString(R.string.app_reminder));
        swt = findViewById(R.id.switch_setting);
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_app_reminder);
        initView();
        setupSwitch();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reports the value from ReaderPrefs, not from the switch, under "wkr27010478". Any
        // exception is ignored, so stat reporting cannot break onDestroy.
        try {
            JSONObject extValueObjc = new JSONObject();
            extValueObjc.put("switch", ReaderPrefs.getAppReminderSwitch());
            StatManager.getInstance().onCustomEvent(null, null, null, "wkr27010478", -1, null, System.currentTimeMillis(), extValueObjc);
        } catch (Exception e) {

        }
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.white_main;
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    protected boolean isStatEnabled() {
        return false;
    }
}
