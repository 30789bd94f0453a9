/*
 * Shows and edits the reader's display and behaviour settings. Each tap or toggle writes straight
 * into the shared ReaderSettings singleton, or into PrefConfig for the lock-screen option. On
 * opening, initContent records fifteen setting values, binds the views, paints their current state
 * and attaches listeners. On closing, finish reads the same fifteen values again and returns only
 * those that differ to the caller as intent extras. Some rows appear only when a config flag
 * allows them, three switches are locked while vertical scroll mode is on, and several rows send
 * click and exposure statistics through StatManager.
 */
package com.zennora.reader.activity;

import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.config.PrefConfig;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.dialog.TipDialog;
import com.zennora.reader.event.ChangeNightModeEvent;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ConfigDefaults;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserUtils;
import com.zennora.reader.util.VipUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Serves as its own checked-change listener for the switches and as the touch listener for the
 * switches locked in vertical scroll mode. Its public methods that take a View branch on that
 * view's id.
 */
public class ReadSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnTouchListener {

    private Toolbar toolbar;
    private LinearLayout lineSpaceSmallestLayout;
    private LinearLayout lineSpaceSmallerLayout;
    private LinearLayout lineSpaceNormalLayout;
    private LinearLayout lineSpaceBiggerLayout;
    private LinearLayout lineSpaceBiggestLayout;
    private LinearLayout earnOnlineTipLayout;
    private TextView simplifiedChineseText;
    private TextView traditionalChineseText;
    private SwitchCompat fullScreenReadSwitch;
    private TextView pageModeNoneText;
    private TextView pageModeSimulationText;
    private TextView pageModeCoverText;
    private TextView pageModeSlideText;
    private SwitchCompat singleHandSwitch;
    private SwitchCompat flipByVolumeKeySwitch;
    private SwitchCompat nightHandSwitch;
    private SwitchCompat earnOnlineTipSwitch;
    private LinearLayout protectEyeModeLayout;
    private TextView protectEyeModeText;
    private SwitchCompat noLockScreenSwitch;
    private LinearLayout fullScreenDisplayLayout;
    private View fullScreenDisplayView;
    private SwitchCompat fullScreenDisplaySwitch;
    private SwitchCompat upReadQuitSwitch;
    private View syncSettingLineView;
    private LinearLayout syncSettingLayout;
    private SwitchCompat syncReadSettingSwitch;
    private View protectEyeCoverView;
    private LinearLayout lockScreenOpenLayout;
    private View lockScreenOpenView;
    private SwitchCompat lockScreenOpenSwitch;

    /**
     * Setting values captured once in initContent, before any view is bound or any option is
     * forced off, keyed by ids 1 to 15. Values are boxed Integer or Boolean, and
     * saveSettingsResult relies on that when it picks a putExtra overload.
     */
    private SparseArray<Object> originalSettings = new SparseArray<Object>();
    /**
     * Built on first use and then reused, so enabling single-hand mode again shows the same dialog
     * instance.
     */
    private TipDialog tipDialog = null;

    // Hands the settings changed on this page back to the caller, keyed by setting id.
    private void saveSettingsResult() {
        // Reads the current values under the same ids as the first snapshot, so every original key
        // has a current counterpart to compare against.
        SparseArray<Object> settingsStates = this.buildSettingsSnapshot();
        Map<String, Object> changedSettings = new HashMap<String, Object>();
        // Walks the original keys and compares boxed values with equals, so two separately boxed
        // 3s count as unchanged. Example: line space goes from 3 to 5 and nothing else changes, so
        // the map ends with one entry, "1" mapped to 5.
        for (int i = 0; i < this.originalSettings.size(); ++i) {
            int settingKey = this.originalSettings.keyAt(i);
            Object newValue = settingsStates.get(settingKey);
            Object originalValue = this.originalSettings.get(settingKey);
            if (!newValue.equals(originalValue)) {
                changedSettings.put(String.valueOf(settingKey), settingsStates.get(settingKey));
            }
        }
        if (changedSettings.size() > 0) {
            Intent resultIntent = new Intent();
            // Integer values use the int overload; anything else is cast to Boolean and uses the
            // boolean overload.
            for (Map.Entry entry : changedSettings.entrySet()) {
                if (entry.getValue() instanceof Integer) {
                    resultIntent.putExtra((String) entry.getKey(), ((Integer) entry.getValue()).intValue());
                    continue;
                }
                resultIntent.putExtra((String) entry.getKey(), ((Boolean) entry.getValue()).booleanValue());
            }
            // -1 is RESULT_OK, and the caller gets only the changed extras. When nothing changed,
            // 0 (RESULT_CANCELED) is sent with no data.
            this.setResult(-1, resultIntent);
        } else {
            this.setResult(0);
        }
    }

    /**
     * Ids are 1 line space, 2 font size, 3 full-screen reading, 4 page mode, 5 single hand, 6
     * volume-key flip, 7 protect-eye on or off, 8 night mode, 9 the ScUpClose flag, 10 and 11 the
     * two protect-eye values, 12 reading language, 13 no screen lock, 14 full-screen display, 15
     * earn-online tip. Every key put here must also be put in buildSettingsSnapshot.
     */
    private void initSettingsSnapshot() {
        this.originalSettings.put(1, ReaderSettings.getInstance().getLineSpaceIndex());
        this.originalSettings.put(2, ReaderSettings.getInstance().getFontSize());
        this.originalSettings.put(3, ReaderSettings.getInstance().isFullScreenRead());
        this.originalSettings.put(4, ReaderSettings.getInstance().getPageMode());
        this.originalSettings.put(5, ReaderSettings.getInstance().isSingleHandMode());
        this.originalSettings.put(6, ReaderSettings.getInstance().isVolumeKeyFlip());
        this.originalSettings.put(7, ReaderSettings.getInstance().isProtectEyeMode());
        this.originalSettings.put(8, ReaderSettings.getInstance().isNightModeEnabled());
        this.originalSettings.put(9, ReaderSettings.getInstance().isScUpClose());
        this.originalSettings.put(11, ReaderSettings.getInstance().getBackProtectEyeValue());
        this.originalSettings.put(10, ReaderSettings.getInstance().getProtectEyeValue());
        this.originalSettings.put(12, ReaderSettings.getInstance().getReadLanguage());
        this.originalSettings.put(13, ReaderSettings.getInstance().isScreenNoLock());
        this.originalSettings.put(14, ReaderSettings.getInstance().isScreenFullDisplay());
        this.originalSettings.put(15, ReaderSettings.getInstance().isEarnOnlineTipSet());
    }

    /**
     * Builds a new array on every call from ReaderSettings as it is at that moment. Its ids must
     * match initSettingsSnapshot key for key.
     */
    private SparseArray<Object> buildSettingsSnapshot() {
        SparseArray<Object> settingsStates = new SparseArray<Object>();
        settingsStates.put(1, ReaderSettings.getInstance().getLineSpaceIndex());
        settingsStates.put(2, ReaderSettings.getInstance().getFontSize());
        settingsStates.put(3, ReaderSettings.getInstance().isFullScreenRead());
        settingsStates.put(4, ReaderSettings.getInstance().getPageMode());
        settingsStates.put(5, ReaderSettings.getInstance().isSingleHandMode());
        settingsStates.put(6, ReaderSettings.getInstance().isVolumeKeyFlip());
        settingsStates.put(7, ReaderSettings.getInstance().isProtectEyeMode());
        settingsStates.put(8, ReaderSettings.getInstance().isNightModeEnabled());
        settingsStates.put(9, ReaderSettings.getInstance().isScUpClose());
        settingsStates.put(11, ReaderSettings.getInstance().getBackProtectEyeValue());
        settingsStates.put(10, ReaderSettings.getInstance().getProtectEyeValue());
        settingsStates.put(12, ReaderSettings.getInstance().getReadLanguage());
        settingsStates.put(13, ReaderSettings.getInstance().isScreenNoLock());
        settingsStates.put(14, ReaderSettings.getInstance().isScreenFullDisplay());
        settingsStates.put(15, ReaderSettings.getInstance().isEarnOnlineTipSet());
        return settingsStates;
    }

    /**
     * Only selects, never clears, so it relies on all four page-mode views starting unselected, as
     * they are when initContent calls it once. The mapping 0 none, 1 cover, 2 slide, 3 simulation
     * matches pageModeClick; any other value selects nothing.
     */
    private void updatePageModeSelection() {
        int pageMode = ReaderSettings.getInstance().getPageMode();
        switch (pageMode) {
            case 0: {
                this.pageModeNoneText.setSelected(true);
                break;
            }
            case 3: {
                this.pageModeSimulationText.setSelected(true);
                break;
            }
            case 1: {
                this.pageModeCoverText.setSelected(true);
                break;
            }
            case 2: {
                this.pageModeSlideText.setSelected(true);
            }
        }
    }

    /**
     * Indexes 1 to 5 run from smallest to biggest, and the normal row is the layout with id
     * tv_line_spacing_right. An index outside 1 to 5, including 0, leaves every row unselected.
     */
    private void updateLineSpaceSelection() {
        int lineSpaceIndex = ReaderSettings.getInstance().getLineSpaceIndex();
        switch (lineSpaceIndex) {
            case 1: {
                this.lineSpaceSmallestLayout.setSelected(true);
                break;
            }
            case 2: {
                this.lineSpaceSmallerLayout.setSelected(true);
                break;
            }
            case 3: {
                this.lineSpaceNormalLayout.setSelected(true);
                break;
            }
            case 4: {
                this.lineSpaceBiggerLayout.setSelected(true);
                break;
            }
            case 5: {
                this.lineSpaceBiggestLayout.setSelected(true);
            }
        }
    }

    private void showTipDialog() {
        if (null == tipDialog) {
            tipDialog = new TipDialog(this);
        }
        tipDialog.show();
    }

    /**
     * Only looks up views and sets no state or listeners. It must run after setContentView and
     * before any code that reads these fields.
     */
    private void initView() {
        this.toolbar = (Toolbar)this.findViewById(R.id.toolbar);
        LinearLayout titleLayout = (LinearLayout)this.findViewById(R.id.ly_title_view);
        this.lineSpaceSmallestLayout = (LinearLayout)this.findViewById(R.id.tv_line_spacing_smallest);
        this.lineSpaceSmallerLayout = (LinearLayout)this.findViewById(R.id.tv_line_spacing_smaller);
        this.lineSpaceNormalLayout = (LinearLayout)this.findViewById(R.id.tv_line_spacing_right);
        this.lineSpaceBiggerLayout = (LinearLayout)this.findViewById(R.id.tv_line_spacing_bigger);
        this.lineSpaceBiggestLayout = (LinearLayout)this.findViewById(R.id.tv_line_spacing_biggest);
        this.simplifiedChineseText = (TextView)this.findViewById(R.id.tv_sc);
        this.traditionalChineseText = (TextView)this.findViewById(R.id.tv_tc);
        this.fullScreenReadSwitch = (SwitchCompat)this.findViewById(R.id.sc_fullscreen_read);
        this.pageModeNoneText = (TextView)this.findViewById(R.id.tv_none);
        this.pageModeSimulationText = (TextView)this.findViewById(R.id.tv_simulation);
        this.pageModeCoverText = (TextView)this.findViewById(R.id.tv_cover);
        this.pageModeSlideText = (TextView)this.findViewById(R.id.tv_slide);
        this.singleHandSwitch = (SwitchCompat)this.findViewById(R.id.sc_single_hand);
        this.flipByVolumeKeySwitch = (SwitchCompat) this.findViewById(R.id.sc_flip_by_volume_key);
        this.nightHandSwitch = (SwitchCompat)this.findViewById(R.id.sc_night_hand);
        this.protectEyeModeLayout = (LinearLayout)this.findViewById(R.id.ly_protect_eye_mode);
        this.protectEyeModeText = (TextView)this.findViewById(R.id.tv_protect_eye_mode);
        LinearLayout outLockLayout = (LinearLayout)this.findViewById(R.id.ly_no_lock);
        this.noLockScreenSwitch = (SwitchCompat)this.findViewById(R.id.sc_no_lock_screen);
        this.fullScreenDisplayLayout = (LinearLayout)this.findViewById(R.id.ly_full_screen_display);
        this.fullScreenDisplayView = this.findViewById(R.id.vv_full_screen_display);
        this.fullScreenDisplaySwitch = (SwitchCompat)this.findViewById(R.id.sc_full_screen_display);
        this.upReadQuitSwitch = (SwitchCompat) this.findViewById(R.id.sc_up_read_quit);
        SwitchCompat soltScreenSwitch = (SwitchCompat)findViewById(R.id.sc_screen_switch);
        SwitchCompat chapterCommentSwitch = (SwitchCompat)findViewById(R.id.sc_chapter_comment);
        this.syncSettingLineView = this.findViewById(R.id.view_line_sync_setting);
        this.syncSettingLayout = (LinearLayout)this.findViewById(R.id.ly_sync_setting_to_server);
        this.syncReadSettingSwitch = (SwitchCompat)this.findViewById(R.id.sc_sync_read_setting);
        this.protectEyeCoverView = this.findViewById(R.id.v_protect_eye_cover);
        this.lockScreenOpenLayout = (LinearLayout)this.findViewById(R.id.ly_lockscreen_open);
        this.lockScreenOpenSwitch = (SwitchCompat)this.findViewById(R.id.sc_lockscreen_open);
        this.lockScreenOpenView = this.findViewById(R.id.vv_lockscreen_open);
        this.earnOnlineTipLayout = (LinearLayout) findViewById(R.id.ll_earn_online_tip_set);
        this.earnOnlineTipSwitch = (SwitchCompat) findViewById(R.id.sc_earn_online_tip_set);
    }

    /**
     * Sends a click event carrying this page's code from getPageCode, the given sub-code and
     * extension code, the book and query from the base class, and the current time.
     */
    public void reportClickStat(String pageCode, String ext, JSONObject extVal) {
        StatManager.getInstance().reportClick(getExtSourceId(), getPageCode(), pageCode, ext, getBookId(), query(),
                System.currentTimeMillis(), -1, extVal);
    }

    /**
     * Works like reportClickStat but records an exposure, used when a row is first shown.
     */
    public void reportExposureStat(String pageCode, String ext, JSONObject extVal) {
        StatManager.getInstance().reportExposure(getExtSourceId(), getPageCode(), pageCode, ext, getBookId(), query(),
                System.currentTimeMillis(), -1, extVal);
    }

    @Override
    protected void initContent() {
        // The snapshot is taken first, before the vertical-scroll block below may turn three
        // options off, so those forced changes are reported to the caller. Example: with
        // single-hand on and vertical scroll on, the original is true and the current value false,
        // so finish returns extra "5" set to false.
        this.initSettingsSnapshot();
        this.setContentView(R.layout.activity_read_setting);
        this.initView();
        this.setSupportActionBar(this.toolbar);
        this.setToolbarTitle(R.string.read_setting);
        this.updateLineSpaceSelection();
        // These options are not available in vertical scroll mode.
        if (ReaderSettings.getInstance().isVerticalScrollMode()) {
            // Written before the switches are painted below, so all three show as off.
            ReaderSettings.getInstance().setSingleHandMode(false);
            ReaderSettings.getInstance().setScUpClose(false);
            ReaderSettings.getInstance().setVolumeKeyFlip(false);
        }
        // Any language value other than 1 selects the traditional text.
        if (ReaderSettings.getInstance().getReadLanguage() == 1) {
            this.simplifiedChineseText.setSelected(true);
        } else {
            this.traditionalChineseText.setSelected(true);
        }
        // This state is set before listeners are attached further down. Initial setChecked calls
        // here therefore write nothing back, and an already-enabled single-hand switch does not
        // open the tip dialog.
        this.fullScreenReadSwitch.setChecked(ReaderSettings.getInstance().isFullScreenRead());
        this.updatePageModeSelection();
        this.singleHandSwitch.setChecked(ReaderSettings.getInstance().isSingleHandMode());
        this.flipByVolumeKeySwitch.setChecked(ReaderSettings.getInstance().isVolumeKeyFlip());
        this.upReadQuitSwitch.setChecked(ReaderSettings.getInstance().isScUpClose());
        // The preview cover first gets the colour for 30. When protect-eye mode is on, that is
        // replaced by a mix of the light colour from the back value and the harmful colour from
        // the protect-eye value.
        this.protectEyeCoverView.setBackgroundColor(DensityUtil.getHarmfulColor(30));
        if (ReaderSettings.getInstance().isProtectEyeMode()) {
            this.protectEyeCoverView.setBackgroundColor(DensityUtil.mixColor(DensityUtil.getLightColor(ReaderSettings.getInstance().getBackProtectEyeValue()), DensityUtil.getHarmfulColor(ReaderSettings.getInstance().getProtectEyeValue())));
            this.protectEyeCoverView.setVisibility(View.VISIBLE);
            this.protectEyeModeText.setText(this.getResources().getString(R.string.string_open));
        } else {
            this.protectEyeCoverView.setVisibility(View.GONE);
            this.protectEyeModeText.setText(this.getResources().getString(R.string.string_close));
        }
        this.noLockScreenSwitch.setChecked(ReaderSettings.getInstance().isScreenNoLock());
        this.fullScreenReadSwitch.setOnCheckedChangeListener(this);
        // Outside vertical scroll, the three switches take checked changes normally. Inside it
        // they are made unclickable and get the touch listener, which consumes the press and shows
        // a toast, so their state cannot change.
        if (!ReaderSettings.getInstance().isVerticalScrollMode()) {
            this.singleHandSwitch.setClickable(true);
            this.upReadQuitSwitch.setClickable(true);
            this.flipByVolumeKeySwitch.setClickable(true);
            this.singleHandSwitch.setOnCheckedChangeListener(this);
            this.upReadQuitSwitch.setOnCheckedChangeListener(this);
            this.flipByVolumeKeySwitch.setOnCheckedChangeListener(this);
        } else {
            this.singleHandSwitch.setClickable(false);
            this.upReadQuitSwitch.setClickable(false);
            this.flipByVolumeKeySwitch.setClickable(false);
            this.flipByVolumeKeySwitch.setOnTouchListener(this);
            this.singleHandSwitch.setOnTouchListener(this);
            this.upReadQuitSwitch.setOnTouchListener(this);
        }
        this.noLockScreenSwitch.setOnCheckedChangeListener(this);
        this.nightHandSwitch.setOnCheckedChangeListener(this);
        this.lockScreenOpenSwitch.setOnCheckedChangeListener(this);
        // The full-screen display row and its view are shown only when the config type is 1.
        int screenDisplayType = ConfigDefaults.getScreenDisplayType();
        if (screenDisplayType == 1) {
            this.fullScreenDisplayLayout.setVisibility(View.VISIBLE);
            this.fullScreenDisplayView.setVisibility(View.VISIBLE);
            // The checked listener is attached before the setChecked below, so the initial state
            // may pass through onCheckedChanged and store the value it already holds.
            this.fullScreenDisplaySwitch.setOnCheckedChangeListener(this);
            // CompoundButton toggles its checked state before calling the click listener, so
            // status is the new value: 1 after turning on, 0 after turning off. JSON errors are
            // swallowed so a stat can never interrupt the UI.
            this.fullScreenDisplaySwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        JSONObject jSONObject = new JSONObject();
                        jSONObject.put("status", fullScreenDisplaySwitch.isChecked() ? 1 : 0);
                        reportClickStat("wkr3902", "wkr390202", jSONObject);
                    } catch (Exception e) {
                    }
                }
            });
            this.fullScreenDisplaySwitch.setChecked(ReaderSettings.getInstance().isScreenFullDisplay());
            try {
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("status", fullScreenDisplaySwitch.isChecked() ? 1 : 0);
                // Reported once per page open, carrying the initial switch status.
                reportExposureStat("wkr3902", "wkr390202", jSONObject);
            } catch (Exception e) {
            }
        } else {
            this.fullScreenDisplayLayout.setVisibility(View.GONE);
            this.fullScreenDisplayView.setVisibility(View.GONE);
        }
        // The night listener was attached earlier, so this call may fire onCheckedChanged. The
        // equality guard there makes that a no-op, because the requested value equals the stored
        // setting.
        this.nightHandSwitch.setChecked(ReaderSettings.getInstance().isNightModeEnabled());
        // Attached before setChecked in both branches below. The initial setChecked can therefore
        // pass through onCheckedChanged and store the switch state as selected state 1 or 0.
        this.syncReadSettingSwitch.setOnCheckedChangeListener(this);
        this.protectEyeModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 52 is the value onActivityResult checks before refreshing the
                // protect-eye row.
                ReadSettingActivity.this.startActivityForResult(new Intent(ReadSettingActivity.this, ProtectEyesActivity.class), 52);
            }
        });
        // The sync row and its divider appear only when the sync switch state is 1; otherwise both
        // are hidden and the switch is set off.
        if (ReaderSettings.getInstance().getReadSettingSyncSwitchState() == 1) {
            this.syncSettingLineView.setVisibility(View.VISIBLE);
            this.syncSettingLayout.setVisibility(View.VISIBLE);
            this.syncReadSettingSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        JSONObject jSONObject = new JSONObject();
                        jSONObject.put("status", syncReadSettingSwitch.isChecked() ? 1 : 0);
                        reportClickStat("wkr3902", "wkr390201", jSONObject);
                    } catch (Exception e) {
                    }
                }
            });
            this.syncReadSettingSwitch.setChecked(ReaderSettings.getInstance().getReadSettingSyncSelectedState() == 1);
            try {
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("status", syncReadSettingSwitch.isChecked() ? 1 : 0);
                reportExposureStat("wkr3902", "wkr390201", jSONObject);
            } catch (Exception e) {
            }
        } else {
            this.syncSettingLineView.setVisibility(View.GONE);
            this.syncSettingLayout.setVisibility(View.GONE);
            this.syncReadSettingSwitch.setChecked(false);
        }
        // Any value of 1 or more shows the lock-screen row. Its listener was attached earlier, so
        // setChecked can write the same value back through setLockscreenMallSettingOn. This
        // setting is not in the snapshot and never appears in the result intent.
        if (PrefConfig.getLockscreenMallOn() >= 1) {
            this.lockScreenOpenLayout.setVisibility(View.VISIBLE);
            this.lockScreenOpenView.setVisibility(View.VISIBLE);
            this.lockScreenOpenSwitch.setChecked(PrefConfig.getLockscreenMallSettingOn() == 1);
        } else {
            this.lockScreenOpenLayout.setVisibility(View.GONE);
            this.lockScreenOpenView.setVisibility(View.GONE);
        }
        // The listener is attached after setChecked, so opening the page sends an exposure stat
        // for this row but no click stat.
        if (VipUtil.isEarnOnlineEnabled()) {
            this.earnOnlineTipLayout.setVisibility(View.VISIBLE);
            this.earnOnlineTipSwitch.setChecked(ReaderSettings.getInstance().isEarnOnlineTipSet());
            this.earnOnlineTipSwitch.setOnCheckedChangeListener(this);
            try {
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("status", earnOnlineTipSwitch.isChecked() ? 1 : 0);
                reportExposureStat("wkr25057", "wkr25057012", jSONObject);
            } catch (Exception e) {
            }
        } else {
            this.earnOnlineTipLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        // The result must be set before super.finish so the caller receives it. Doing it here
        // covers every close that goes through finish.
        this.saveSettingsResult();
        super.finish();
    }

    /**
     * Clears both language views, then selects the tapped one. It stores 1 for tv_sc and 2 for
     * tv_tc; a view with any other id is selected on screen but changes no setting.
     */
    public void languageSwithClick(View view) {
        this.simplifiedChineseText.setSelected(false);
        this.traditionalChineseText.setSelected(false);
        view.setSelected(true);
        switch (view.getId()) {
            case R.id.tv_sc: {
                ReaderSettings.getInstance().setReadLanguage(1);
                break;
            }
            case R.id.tv_tc: {
                ReaderSettings.getInstance().setReadLanguage(2);
            }
        }
    }

    /**
     * Clears all five rows, then selects the tapped view. tv_line_spacing_right and any unlisted
     * id fall to the default index 3. The setting is written only when it differs; tapping the
     * normal row while 3 is stored writes nothing.
     */
    public void lineSpaceClick(View view) {
        this.lineSpaceSmallestLayout.setSelected(false);
        this.lineSpaceSmallerLayout.setSelected(false);
        this.lineSpaceNormalLayout.setSelected(false);
        this.lineSpaceBiggerLayout.setSelected(false);
        this.lineSpaceBiggestLayout.setSelected(false);
        view.setSelected(true);
        int lineSpaceIndex = 0;
        switch (view.getId()) {
            case R.id.tv_line_spacing_smallest: {
                lineSpaceIndex = 1;
                break;
            }
            case R.id.tv_line_spacing_smaller: {
                lineSpaceIndex = 2;
                break;
            }
            case R.id.tv_line_spacing_bigger: {
                lineSpaceIndex = 4;
                break;
            }
            case R.id.tv_line_spacing_biggest: {
                lineSpaceIndex = 5;
                break;
            }
            default: {
                lineSpaceIndex = 3;
            }
        }
        if (ReaderSettings.getInstance().getLineSpaceIndex() == lineSpaceIndex) {
            return;
        }
        ReaderSettings.getInstance().setLineSpaceIndex(lineSpaceIndex);
    }

    /**
     * The view is cast to SwitchCompat, forced back off, and a toast is shown.
     */
    public void notOpen(View view) {
        ((SwitchCompat)view).setChecked(false);
        ToastUtil.show(this.getString(R.string.not_open), true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the protect-eye request is handled here; other codes get only the base class
        // handling above.
        if (requestCode == 52) {
            // Refreshes only on RESULT_OK when an extra keyed "7", "10" or "11" is present, the
            // same numbering as the snapshot ids. The text and cover are then re-read from
            // ReaderSettings, not from the extras.
            if (resultCode == -1 && (data.hasExtra(String.valueOf(7)) || data.hasExtra(String.valueOf(11)) || data.hasExtra(String.valueOf(10)))) {
                if (ReaderSettings.getInstance().isProtectEyeMode()) {
                    this.protectEyeModeText.setText(this.getResources().getString(R.string.string_open));
                    this.protectEyeCoverView.setBackgroundColor(DensityUtil.mixColor(DensityUtil.getLightColor(ReaderSettings.getInstance().getBackProtectEyeValue()), DensityUtil.getHarmfulColor(ReaderSettings.getInstance().getProtectEyeValue())));
                    this.protectEyeCoverView.setVisibility(View.VISIBLE);
                } else {
                    this.protectEyeModeText.setText(this.getResources().getString(R.string.string_close));
                    this.protectEyeCoverView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,final boolean isChecked) {
        // Dispatches on the switch id, and each case writes straight to storage. The new value is
        // kept even if the page closes without any further step.
        int id = buttonView.getId();
        switch(id) {
            case R.id.sc_fullscreen_read: {
                ReaderSettings.getInstance().setFullScreenRead(isChecked);
                break;
            }
            case R.id.sc_night_hand: {
                // Skips calls whose value already matches the stored mode, such as the initial
                // setChecked in initContent. The event and the mode change therefore happen only
                // on real toggles.
                if (isChecked == ReaderSettings.getInstance().isNightModeEnabled()) {
                    break;
                }
                ReaderSettings.getInstance().setNightMode(isChecked);
                // The event carries the value read back after setNightMode, and then the page
                // applies the mode to itself.
                EventBus.getDefault().post(new ChangeNightModeEvent(ReaderSettings.getInstance().isNightModeEnabled()));
                this.applyNightMode(isChecked);
                break;
            }
            case R.id.sc_no_lock_screen: {
                ReaderSettings.getInstance().setScreenNoLock(isChecked);
                break;
            }
            case R.id.sc_full_screen_display: {
                ReaderSettings.getInstance().setScreenFullDisplay(isChecked);
                break;
            }
            case R.id.sc_single_hand: {
                if (isChecked) {
                    // The tip appears only when turning on, before the value is stored. Because
                    // the listener is attached after the initial setChecked, opening the page with
                    // single hand already on shows no tip.
                    this.showTipDialog();
                }
                ReaderSettings.getInstance().setSingleHandMode(isChecked);
                break;
            }
            case R.id.sc_up_read_quit: {
                ReaderSettings.getInstance().setScUpClose(isChecked);
                break;
            }
            case R.id.sc_flip_by_volume_key: {
                ReaderSettings.getInstance().setVolumeKeyFlip(isChecked);
                break;
            }
            case R.id.sc_sync_read_setting: {
                // Reads the switch itself, which here equals isChecked, and stores 1 or 0.
                ReaderSettings.getInstance().setReadSettingSyncSelectedState(this.syncReadSettingSwitch.isChecked() ? 1 : 0);
                break;
            }
            case R.id.sc_lockscreen_open: {
                if (isChecked) {
                    PrefConfig.setLockscreenMallSettingOn(1);
                } else {
                    PrefConfig.setLockscreenMallSettingOn(0);
                }
                break;
            }
            case R.id.sc_earn_online_tip_set: {
                ReaderSettings.getInstance().setEarnOnlineTipSet(isChecked);
                try {
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("status", isChecked ? 1 : 0);
                    // status and type carry the same 1 or 0 value.
                    jSONObject.put("type", isChecked ? 1 : 0);
                    reportClickStat("wkr25057", "wkr25057012", jSONObject);
                } catch (Exception e) {
                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // All three conditions must hold: vertical scroll is on, the view is one of the three
        // locked switches, and the action is ACTION_DOWN. Returning true consumes the touch so the
        // switch never toggles, while any other touch returns false and is handled normally.
        if (ReaderSettings.getInstance().isVerticalScrollMode()
                && (v.getId() == R.id.sc_flip_by_volume_key
                    || v.getId() == R.id.sc_single_hand
                        || v.getId() == R.id.sc_up_read_quit)
                && event.getAction() == MotionEvent.ACTION_DOWN) {
            // Tells the user this action is not supported in vertical scroll mode.
            ToastUtil.show("垂直滚动模式下，暂不支持该操作");
            return true;
        }
        return false;
    }

    /**
     * Clears all four page-mode views and selects the tapped one. tv_none maps to 0, tv_cover to
     * 1, tv_slide to 2, and tv_simulation or any other id to 3; the value is written only when it
     * differs.
     */
    public void pageModeClick(View view) {
        this.pageModeNoneText.setSelected(false);
        this.pageModeSimulationText.setSelected(false);
        this.pageModeCoverText.setSelected(false);
        this.pageModeSlideText.setSelected(false);
        view.setSelected(true);
        int pageMode = 0;
        switch (view.getId()) {
            case R.id.tv_none: {
                pageMode = 0;
                break;
            }
            case R.id.tv_cover: {
                pageMode = 1;
                break;
            }
            case R.id.tv_slide: {
                pageMode = 2;
                break;
            }
            default: {
                pageMode = 3;
            }
        }
        if (ReaderSettings.getInstance().getPageMode() == pageMode) {
            return;
        }
        ReaderSettings.getInstance().setPageMode(pageMode);
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected boolean isNightModeSupported() {
        // Returns false even though the night switch above calls applyNightMode on this page
        // directly.
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected String getPageCode() {
        // Sent as the page code with every click and exposure stat from reportClickStat and
        // reportExposureStat.
        return "wkr39";
    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }
}
