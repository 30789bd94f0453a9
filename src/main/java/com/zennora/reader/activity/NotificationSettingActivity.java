/*
 * Shows whether the system lets this app post notifications and tells the user how to change that;
 * the switch never changes the setting itself. refreshState sets the switch and the tip text from
 * NotificationUtils.isEnabled, and it runs on every resume, so the switch follows any change made
 * outside the app. A tap toggles the switch and then reaches the click listener; if the new
 * position differs from the real state, showNotificationTip resets the switch and shows a
 * one-button dialog.
 */
package com.zennora.reader.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.dialog.UpdateDialog;
import com.zennora.reader.manager.NotificationPermissionManager;
import com.zennora.reader.util.NotificationUtils;

public class NotificationSettingActivity extends BaseActivity {
    private TextView tipText;
    private SwitchCompat settingSwitch;
    private UpdateDialog tipDialog;

    /**
     * Runs after a tap has turned the switch on. The tip appears only when notifications are off
     * and the permission check also fails; otherwise the switch keeps the position the tap gave
     * it.
     */
    private void handleEnableClick() {
        if (!NotificationUtils.isEnabled(this) && !hasNotificationPermission()) {
            showNotificationTip();
        }
    }

    /**
     * Runs after a tap has turned the switch off. If notifications are still on, the tip's
     * refreshState call turns the switch back on.
     */
    private void handleDisableClick() {
        if (NotificationUtils.isEnabled(this)) {
            showNotificationTip();
        }
    }

    /**
     * The switch always mirrors the real system state, and the tip text is chosen from the same
     * flag so the two never disagree.
     */
    private void refreshState() {
        boolean isEnabled = NotificationUtils.isEnabled(this);
        settingSwitch.setChecked(isEnabled);
        if (isEnabled) {
            tipText.setText("关闭后将无法收到推送消息通知。");
        } else {
            tipText.setText("开启后，书籍更新，客户回复等消息会及时通知您。");
        }
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.white_main;
    }

    @Override
    protected boolean isStatusBarFitEnabled() {
        return true;
    }

    private void bindListeners() {
        settingSwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
    }

    private void showNotificationTip() {
        // The switch is reset before the dialog appears, undoing the position the tap gave it.
        refreshState();
        UpdateDialog dialog = new UpdateDialog(this);
        dialog.setContent(getString(R.string.notification_tips, getResources().getString(com.qq.e.R.string.app_name)));
        dialog.setSingleButton(true);
        dialog.setConfirmText("知道了");
        // These listeners read the tipDialog field, not the local variable. The field is assigned
        // below before show(), so it already holds this dialog when any button is pressed.
        dialog.setListener(new UpdateDialog.Listener() {
            @Override
            public void onConfirmClick() {
                tipDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                tipDialog.dismiss();
            }
        });
        // Each call builds a fresh dialog and overwrites the field, so the listeners always act on
        // the dialog shown most recently.
        tipDialog = dialog;
        this.tipDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                tipDialog.dismiss();
            }
        });
        tipDialog.show();
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    private boolean hasNotificationPermission() {
        return NotificationPermissionManager.hasPermission(this);
    }

    private void initView() {
        settingSwitch = (SwitchCompat) findViewById(R.id.switch_setting);
        tipText = (TextView) findViewById(R.id.tv_content);
        // setOnClickListener below makes the view clickable again, so taps still reach that
        // listener. When performClick runs, SwitchCompat toggles first, so isChecked() gives the
        // position after the tap.
        settingSwitch.setClickable(false);
        settingSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingSwitch.isChecked()) {
                    handleEnableClick();
                } else {
                    handleDisableClick();
                }
            }
        });
    }

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, NotificationSettingActivity.class));
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_notification_setting);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setToolbarTitle(getString(R.string.notification_setting));
        initView();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resyncs the switch after the user returns from system settings.
        refreshState();
    }
}
