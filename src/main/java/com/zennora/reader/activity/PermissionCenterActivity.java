/*
 * Shows whether two runtime permissions, storage and phone state, are granted, and lets the user
 * read each permission's rules or go to the system settings. Flags in ReaderPrefs, read once in
 * initView, decide which permission rows appear. Each row's granted label is recomputed in every
 * onResume, so coming back from system settings shows the current state. Taps arrive in
 * clickHandler, which drops repeats that are too fast and then opens a URL, a confirm dialog or
 * the settings screen. Every handled tap, and every row that is shown, is reported to StatManager
 * with an optional auth_desc value of 0 for storage or 1 for phone.
 */
package com.zennora.reader.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.dialog.ConfirmDialog;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.PermissionRequester;
import com.zennora.reader.util.ReadConfigUtil;
import com.zennora.reader.util.ReaderPrefs;

import org.json.JSONObject;

public class PermissionCenterActivity extends BaseActivity {
    private Toolbar toolbar;
    private LinearLayout  phonePermissionLayout;
    private LinearLayout  sdcardPermissionLayout;
    private TextView sdcardRuleText;
    private TextView phoneRuleText;
    private TextView sdcardPermissionText;
    private TextView phonePermissionText;
    private TextView setSdcardPermissionText;
    private TextView setPhonePermissionText;

    /**
     * Order matters: index 0 must be storage and index 1 phone state, because
     * refreshPermissionStatus and clickHandler pick permissions by index.
     */
    private final String[] permissions = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Created in initContent, so clickHandler and the dialog's confirm button depend on
     * initContent having run first.
     */
    private PermissionRequester permissionRequester;
    /**
     * Built lazily by showPermissionDialog and reused; only its content text changes between the
     * storage and phone rows.
     */
    private ConfirmDialog permissionDialog;

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_permission_center_activity);
        initView();
        setSupportActionBar(toolbar);
        setToolbarTitle(R.string.permission_center);
        permissionRequester = new PermissionRequester(PermissionCenterActivity.this);
    }

    @Override
    protected boolean isStatusBarLightMode() {
        return true;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    @Override
    protected String getPageCode() {
        return "wkr148";
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here, not only at creation, picks up grants or revocations the user made in
        // system settings while this screen was paused.
        refreshPermissionStatus();
    }

    private void refreshPermissionStatus() {
        // permissions[0] is storage, the other one is phone state
        for (String permission: permissions) {
            // Any entry other than index 0 updates the phone row, so a third permission added to
            // the array would overwrite the phone row's label.
            if(permissions[0].equals(permission)) {
                if (hasPermission(permission)) {
                    setSdcardPermissionText.setText(getString(R.string.permission_enabled));
                } else {
                    setSdcardPermissionText.setText(getString(R.string.set_permission));
                }
            } else if (hasPermission(permission)) {
                setPhonePermissionText.setText(getString(R.string.permission_enabled));
            } else  {
                setPhonePermissionText.setText(getString(R.string.set_permission));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        phonePermissionLayout = findViewById(R.id.ll_phone_permission);
        sdcardPermissionLayout = findViewById(R.id.ll_sdcard_permission);
        sdcardRuleText = findViewById(R.id.tv_check_sdcard_permission_rule);
        // Both rule links use the same check_rule format filled with a different title; the result
        // is parsed as HTML so that markup in the string resources is rendered.
        sdcardRuleText.setText(Html.fromHtml(String.format(getString(R.string.check_rule), getString(R.string.sdcard_permission_rule_title))));
        phoneRuleText = findViewById(R.id.tv_check_phone_permission_rule);
        phoneRuleText.setText(Html.fromHtml(String.format(getString(R.string.check_rule), getString(R.string.phone_permission_rule_tile))));
        sdcardPermissionText = findViewById(R.id.tv_sdcard_permission);
        setSdcardPermissionText = findViewById(R.id.tv_set_sdcard_permission);
        phonePermissionText = findViewById(R.id.tv_phone_permission);
        setPhonePermissionText = findViewById(R.id.tv_set_phone_permission);
        // When this flag is false, the description texts keep whatever the layout defines.
        if (ReadConfigUtil.useNewPermissionContent()) {
            sdcardPermissionText.setText(getString(R.string.storage_permission_content));
            phonePermissionText.setText(getString(R.string.phone_permission_content));
        }
        // Only the value 1 shows a row and its rule link; every other value, including 0, hides
        // both and reports nothing. Visible rows are reported with the same cBtn, using auth_desc
        // 1 for phone and 0 for storage.
        int phone_permission_isopen = ReaderPrefs.getPermissionPhoneStatus();
        if (phone_permission_isopen == 1) {
            phonePermissionLayout.setVisibility(View.VISIBLE);
            phoneRuleText.setVisibility(View.VISIBLE);
            reportPermissionShow("wkr1480101", 1);
        } else {
            phonePermissionLayout.setVisibility(View.GONE);
            phoneRuleText.setVisibility(View.GONE);
        }
        int sdcard_permission_isopen = ReaderPrefs.getPermissionSdcardStatus();
        if (sdcard_permission_isopen == 1) {
            sdcardPermissionLayout.setVisibility(View.VISIBLE);
            sdcardRuleText.setVisibility(View.VISIBLE);
            reportPermissionShow("wkr1480101", 0);
        } else {
            sdcardPermissionLayout.setVisibility(View.GONE);
            sdcardRuleText.setVisibility(View.GONE);
        }
    }

    /**
     * Each case returns early when ClickUtils reports a too-fast repeat, so neither the action nor
     * its stat event is sent for that tap.
     */
    public void clickHandler(View view) {
        switch (view.getId()) {
            case R.id.tv_check_phone_permission_rule:
                if (ClickUtils.isClickTooFast()) {
                    return;
                }
                ActivityNavigator.openUrl(this, ReaderPrefs.getPermissionPhoneUrl());
                reportPermissionClick("wkr1480103", 1);
                break;
            case R.id.tv_check_sdcard_permission_rule:
                if (ClickUtils.isClickTooFast()) {
                    return;
                }
                ActivityNavigator.openUrl(this, ReaderPrefs.getPermissionSdcardUrl());
                reportPermissionClick("wkr1480103", 0);
                break;
            case R.id.tv_account_setting_logout:
                if (ClickUtils.isClickTooFast()) {
                    return;
                }
                ActivityNavigator.openUrl(this, ReaderPrefs.getPermissionUnregisterAccountUrl());
                // auth_desc -1 leaves the auth_desc key out of the reported JSON, because this
                // link belongs to neither permission.
                reportPermissionClick("wkr1480102", -1);
                break;
            case R.id.tv_set_phone_permission:
                if (ClickUtils.isClickTooFast()) {
                    return;
                }
                // If the permission is already granted, a dialog with the text from ReaderPrefs
                // appears first and only its confirm button opens settings; if not granted,
                // settings open directly. The click is reported in both cases.
                if (hasPermission(permissions[1])) {
                    showPermissionDialog(ReaderPrefs.getPermissionPhoneText());
                } else {
                    permissionRequester.openPermissionSettings();
                }
                reportPermissionClick("wkr1480101", 1);
                break;
            case R.id.tv_set_sdcard_permission:
                if (ClickUtils.isClickTooFast()) {
                    return;
                }
                if (hasPermission(permissions[0])) {
                    showPermissionDialog(ReaderPrefs.getPermissionSdcardText());
                } else {
                    permissionRequester.openPermissionSettings();
                }
                reportPermissionClick("wkr1480101", 0);
                break;
            default:
                break;
        }
    }

    /**
     * Adds auth_desc to the extras only when it is 0 or more, and passes -1 or null for the fields
     * this screen does not use. Any exception, such as a JSONException from put, is printed and
     * swallowed so a failed report never interrupts the click.
     */
    private void reportPermissionClick(String cBtn, int auth_desc) {
        try {
            JSONObject object = new JSONObject();
            if (auth_desc > -1) {
                object.put("auth_desc", auth_desc);
            }
            StatManager.getInstance().onClickEvent(getExtSourceId(), getPageCode(), "wkr14801", cBtn, -1, null, System.currentTimeMillis(), -1, object);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same payload rules as reportPermissionClick, but sent as a show event; initView calls it
     * once for each visible row.
     */
    private void reportPermissionShow(String cBtn, int auth_desc) {
        try {
            JSONObject object = new JSONObject();
            if (auth_desc > -1) {
                object.put("auth_desc", auth_desc);
            }
            StatManager.getInstance().onShowEvent(getExtSourceId(), getPageCode(), "wkr14801", cBtn, -1, null, System.currentTimeMillis(), -1, object);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean hasPermission(String permission) {
        // True only for PERMISSION_GRANTED; ContextCompat performs this check in a way that also
        // works on older API levels.
        return (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED);
    }


    private void showPermissionDialog(String content) {
        if(permissionDialog == null) {
            ConfirmDialog confirmDialog = new ConfirmDialog(PermissionCenterActivity.this);
            confirmDialog.setConfirmText("确认");
            confirmDialog.setCancelText("取消");
            confirmDialog.setListener(new ConfirmDialog.AdDownloadDialogListener() {
                @Override
                public void onConfirm() {
                    permissionRequester.openPermissionSettings();
                }

                @Override
                public void onCancel() {

                }
            });
            permissionDialog = confirmDialog;
        }
        // Content is set on every call because one dialog instance serves both permission rows.
        permissionDialog.setContent(content);
        permissionDialog.show();
    }
}
