/*
 * Shows a screen whose one switch reads the stored recommendation state when the content is built
 * and writes it back on every toggle. There is no separate save step, so each change takes effect
 * in the preferences at once.
 */
package com.zennora.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.widget.CompoundButton;

import com.novel.reader.lian.R;
import com.zennora.reader.util.ReaderPrefs;

/**
 * The personalised recommendation setting: one switch, kept as the recommend setting state in
 * ReaderPrefs (1 on, 0 off); ads are labelled "personal" while it is on.
 */
public class RecommendSettingActivity extends BaseActivity {

    /**
     * Builds an explicit intent with no extras, so the screen needs no input from the caller.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, RecommendSettingActivity.class));
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_recommend_setting);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setToolbarTitle(R.string.recommend_setting);
        SwitchCompat recommendSwitch = findViewById(R.id.sc_recommend_setting);
        // Only a stored value of exactly 1 shows as on; any other number, such as 2, leaves the
        // switch off.
        recommendSwitch.setChecked(ReaderPrefs.getRecommendSettingLocalState() == 1);
        // The listener is attached after setChecked, so setting the initial state does not fire it
        // and rewrite the same value.
        recommendSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Maps the boolean back to 1 or 0, the encoding read when the switch is set up.
                ReaderPrefs.setRecommendSettingLocalState(isChecked ? 1 : 0);
            }
        });
    }
}
