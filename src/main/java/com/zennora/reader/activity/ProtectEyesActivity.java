/*
 * Lets the reader switch eye-protection mode and tune two percentages, "harmful" and "light",
 * previewing their mixed color on a cover view. The switch and the seek bars write straight into
 * ReaderSettings as they change. initContent snapshots a fixed set of reader settings before any
 * listener is attached. On finish the snapshot is compared with the current values, and the
 * differences are returned to the caller as result extras keyed by the setting's number.
 */
package com.zennora.reader.activity;

import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.DensityUtil;

import java.util.HashMap;
import java.util.Map;

public class ProtectEyesActivity extends BaseActivity {

    private Toolbar toolbar;

    private SwitchCompat protectEyeSwitch;
    private TextView harmfulPercentView;
    private TextView lightPercentView;
    private TextView recoverDefaultView;
    private SeekBar harmfulSeekBar;
    private SeekBar lightSeekBar;
    private View eyeCoverView;

    /**
     * Cached slider values. Each seek bar listener receives only its own progress, but the cover
     * color needs both values.
     */
    private int harmfulValue;
    private int lightValue;
    private LinearLayout moreLayout;
    private LinearLayout reasonLayout;
    /**
     * Baseline snapshot keyed by small integers. It uses the same nine keys that
     * collectCurrentSettings fills.
     */
    private SparseArray<Object> savedSettings = new SparseArray<>();

    // Returns only the settings that changed since the page was opened as result extras.
    private void saveChangedSettings() {
        SparseArray<Object> current = collectCurrentSettings();
        HashMap<String, Object> extraSettings = new HashMap<>();
        // Walks the snapshot's keys, so a key added only in collectCurrentSettings is never
        // compared.
        for (int i = 0; i < savedSettings.size(); i++) {
            int key = savedSettings.keyAt(i);
            Object value = current.get(key);
            if (!value.equals(savedSettings.get(key))) {
                // Keys become decimal strings. For example, turning the mode on changes key 7 from
                // false to true, which yields the extra "7" set to true.
                extraSettings.put(String.valueOf(key), current.get(key));
            }
        }
        if (extraSettings.size() > 0) {
            Intent data = new Intent();
            for (Map.Entry<String, Object> entry : extraSettings.entrySet()) {
                // Integer values go in as int extras, and every other value is cast to Boolean.
                if (entry.getValue() instanceof Integer) {
                    data.putExtra(entry.getKey(), ((Integer) entry.getValue()).intValue());
                } else {
                    data.putExtra(entry.getKey(), ((Boolean) entry.getValue()).booleanValue());
                }
            }
            setResult(RESULT_OK, data);
        } else {
            // When nothing differs, the caller gets RESULT_CANCELED with no data.
            setResult(RESULT_CANCELED);
        }
    }

    /**
     * Runs in initContent before initData attaches any listener, so it captures the values as they
     * were when the screen opened.
     */
    private void saveInitialSettings() {
        savedSettings.put(1,
                ReaderSettings.getInstance().getLineSpaceIndex());
        savedSettings.put(3,
                ReaderSettings.getInstance().isFullScreenRead());
        savedSettings.put(4,
                ReaderSettings.getInstance().getPageMode());
        savedSettings.put(5,
                ReaderSettings.getInstance().isSingleHandMode());
        savedSettings.put(6,
                ReaderSettings.getInstance().isVolumeKeyFlip());
        savedSettings.put(7,
                ReaderSettings.getInstance().isProtectEyeMode());
        savedSettings.put(8,
                ReaderSettings.getInstance().isNightModeEnabled());
        savedSettings.put(11,
                ReaderSettings.getInstance().getBackProtectEyeValue());
        savedSettings.put(10,
                ReaderSettings.getInstance().getProtectEyeValue());
    }

    /**
     * Reads the same keys and getters as saveInitialSettings. The two lists must stay identical
     * for the comparison in saveChangedSettings to be meaningful.
     */
    private SparseArray<Object> collectCurrentSettings() {
        SparseArray<Object> extraSettings = new SparseArray<>();
        extraSettings.put(1,
                ReaderSettings.getInstance().getLineSpaceIndex());
        extraSettings.put(3,
                ReaderSettings.getInstance().isFullScreenRead());
        extraSettings.put(4,
                ReaderSettings.getInstance().getPageMode());
        extraSettings.put(5,
                ReaderSettings.getInstance().isSingleHandMode());
        extraSettings.put(6,
                ReaderSettings.getInstance().isVolumeKeyFlip());
        extraSettings.put(7,
                ReaderSettings.getInstance().isProtectEyeMode());
        extraSettings.put(8,
                ReaderSettings.getInstance().isNightModeEnabled());
        extraSettings.put(11,
                ReaderSettings.getInstance().getBackProtectEyeValue());
        extraSettings.put(10,
                ReaderSettings.getInstance().getProtectEyeValue());
        return extraSettings;
    }

    private void initData() {
        harmfulValue = ReaderSettings.getInstance().getProtectEyeValue();
        lightValue = ReaderSettings.getInstance().getBackProtectEyeValue();
        protectEyeSwitch.setChecked(ReaderSettings.getInstance().isProtectEyeMode());

        // The cover's color is a mix of the color for the light value and the color for the
        // harmful value.
        eyeCoverView.setBackgroundColor(DensityUtil.mixColor(DensityUtil.getLightColor(lightValue),
                DensityUtil.getHarmfulColor(harmfulValue)));
        harmfulSeekBar.setProgress(harmfulValue);
        lightSeekBar.setProgress(lightValue);
        harmfulPercentView.setText(harmfulValue + "%");
        lightPercentView.setText(lightValue + "%");
        harmfulSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user write the setting and recolor the cover. Programmatic
                // setProgress calls, from initData or from restoring defaults, only refresh the
                // percent label.
                if (fromUser) {
                    harmfulValue = progress;
                    ReaderSettings.getInstance().setProtectEyeValue(progress);
                    eyeCoverView.setBackgroundColor(DensityUtil.mixColor(DensityUtil.getLightColor(lightValue),
                            DensityUtil.getHarmfulColor(progress)));

                }
                harmfulPercentView.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        lightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    lightValue = progress;
                    ReaderSettings.getInstance().setBackProtectEyeValue(progress);
                    eyeCoverView.setBackgroundColor(DensityUtil.mixColor(DensityUtil.getLightColor(progress),
                            DensityUtil.getHarmfulColor(harmfulValue)));


                }
                // Uses the cached lightValue rather than progress. The two agree for drags, and
                // for restoring defaults because lightValue is assigned before setProgress is
                // called.
                lightPercentView.setText(lightValue + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Initial visibility of the extra controls and the cover follows the stored mode.
        if (ReaderSettings.getInstance().isProtectEyeMode()) {
            moreLayout.setVisibility(View.VISIBLE);
            eyeCoverView.setVisibility(View.VISIBLE);
        } else {
            eyeCoverView.setVisibility(View.GONE);
            moreLayout.setVisibility(View.GONE);
        }
        protectEyeSwitch.setOnCheckedChangeListener(new CompoundButton
                .OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // The stored mode changes as soon as the switch moves, so saveChangedSettings
                // reports key 7 if it ends up different from the snapshot.
                ReaderSettings.getInstance().setProtectEyeMode(checked);
                if (checked) {
                    moreLayout.setVisibility(View.VISIBLE);
                    eyeCoverView.setVisibility(View.VISIBLE);

                } else {
                    moreLayout.setVisibility(View.GONE);
                    eyeCoverView.setVisibility(View.GONE);
                }

            }
        });
        reasonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityNavigator.openUrl(ProtectEyesActivity.this, "https://readstatic.reader.example/nightview/");

            }
        });
        recoverDefaultView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets to 30 and 5 and stores both values. The following setProgress calls reach
                // the listeners with fromUser false, so the labels become "30%" and "5%". The
                // cover is recolored here explicitly because those listeners skip recoloring.
                harmfulValue = 30;
                lightValue = 5;
                ReaderSettings.getInstance().setProtectEyeValue(harmfulValue);
                ReaderSettings.getInstance().setBackProtectEyeValue(lightValue);
                harmfulSeekBar.setProgress(harmfulValue);
                lightSeekBar.setProgress(lightValue);
                eyeCoverView.setBackgroundColor(DensityUtil.mixColor(DensityUtil.getLightColor(lightValue),
                        DensityUtil.getHarmfulColor(harmfulValue)));
            }
        });

    }

    private void initView() {
        eyeCoverView = findViewById(R.id.v_protect_eye_cover);
        moreLayout = findViewById(R.id.ly_more);
        protectEyeSwitch = findViewById(R.id.sc_protect_eye);
        TextView harmfulLabel = findViewById(R.id.harmful_lab);
        harmfulPercentView = findViewById(R.id.harmful_percent);
        harmfulSeekBar = findViewById(R.id.harmful_seekbar);
        TextView lightLabel = findViewById(R.id.light_lab);
        lightPercentView = findViewById(R.id.light_percent);
        lightSeekBar = findViewById(R.id.light_seekbar);
        recoverDefaultView = findViewById(R.id.tv_recover_default);
        reasonLayout = findViewById(R.id.ly_protect_eye_reason);
    }

    @Override
    protected String getPageCode() {
        return "wkr38";
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_protect_eyes);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setToolbarTitle(R.string.protect_eye_mode);

        // The snapshot must be taken before initData, which attaches the listeners that change
        // settings.
        saveInitialSettings();
        initView();
        initData();
    }

    @Override
    public void finish() {
        saveChangedSettings();
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
