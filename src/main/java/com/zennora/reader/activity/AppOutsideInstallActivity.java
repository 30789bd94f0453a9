/*
 * Shows a small window pinned to the bottom of the screen that offers to install the first APK in
 * AdDownloadManager's install list. It uses one of two layouts, chosen by
 * ReaderPrefs.getOutsideBannerShowStyleConf. onCreate positions and sizes the window around
 * BaseActivity's onCreate. initContent finds the views, registers this activity with
 * WKRApplication and binds the ad; onNewIntent repeats the lookup and binding. In style 0 a
 * CountDownTimer counts down on the install button and installs when it runs out, and taps on
 * either layout call the timer's onFinish directly as the install action.
 */
package com.zennora.reader.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.novel.reader.lian.R;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.download.AdDownloadManager;
import com.zennora.reader.download.core.entity.AdDownloadInfo;
import com.zennora.reader.manager.DownloadCleaner;
import com.zennora.reader.mvp.model.NewDownloadAdStatReportBean;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.AdReportUtil;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.ReaderPrefs;
import com.zennora.reader.util.StringUtil;

import java.util.List;

import org.json.JSONObject;

public class AppOutsideInstallActivity extends BaseActivity {

    /**
     * Built in the constructor, with a length read from ReaderPrefs.getOutsideBannerTimeConf at
     * that moment and a one-second tick. It is cancelled by finish, onBackPressed and the close
     * buttons, and its onFinish also serves as the install action for taps.
     */
    private CountDownTimer countDownTimer;
    private View style1Layout;
    private ImageView style1Icon;
    private TextView style1Name;
    private TextView style1InstallButton;
    private ImageView style1CloseButton;
    private View style2Layout;
    private ImageView style2CloseButton;
    private ImageView style2Icon;
    private TextView style2Description;
    private View style2InstallButton;
    /**
     * First entry of the install list, set by bindAd; the timer and click handlers do nothing with
     * the ad while it is null.
     */
    private AdDownloadInfo adData;

    public AppOutsideInstallActivity() {
        // The duration is read once per activity instance, so a later change to the preference
        // does not affect this instance's timer.
        countDownTimer = new CountDownTimer(ReaderPrefs.getOutsideBannerTimeConf(), 1000) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                if (style1InstallButton != null) {
                    // Example: 5000 ms remaining gives s = 5, so the label shows 4 in parentheses.
                    // At s = 1 or 0 the label switches to the second fixed text, just before
                    // onFinish installs.
                    int s = (int) (millisUntilFinished / 1000);
                    if (s >= 2) {
                        style1InstallButton.setText("立即安装 (" + (s - 1) + ")");
                    } else {
                        style1InstallButton.setText("正在安装");
                    }
                }
            }

            @Override
            public void onFinish() {
                // Installs by download id with mode 2, runs DownloadCleaner on the same id and
                // closes. When adData is null nothing happens and the window stays open.
                if (adData != null) {
                    final long downloadId = adData.getDownloadId();
                    AdDownloadManager.getInstance().installApk(downloadId, 2);
                    DownloadCleaner.getInstance(WKRApplication.getInstance()).clean(downloadId);
                    finish();
                }
            }
        };
    }


    /**
     * Copies the bean's fields into the extra JSON, or sends an empty object when the bean is
     * null, and fires a click event for this page under "wkr12401". Any exception is printed and
     * swallowed, so reporting never blocks closing or installing.
     */
    private void reportAdStat(NewDownloadAdStatReportBean newDownloadAdStatReportBean, String itemCode) {
        try {
            JSONObject jsonObject = new JSONObject();
            if (newDownloadAdStatReportBean != null) {
                jsonObject.put("uniqid", newDownloadAdStatReportBean.getUniqid());
                jsonObject.put("slotId", newDownloadAdStatReportBean.getSlotId());
                jsonObject.put("adId", newDownloadAdStatReportBean.getAdId());
                jsonObject.put("adPageType", newDownloadAdStatReportBean.getAdPageType());
                jsonObject.put("source", newDownloadAdStatReportBean.getSource());
                jsonObject.put("adConductType", newDownloadAdStatReportBean.getAdConductType());
                jsonObject.put("isBtn", newDownloadAdStatReportBean.isBtn() ? 1 : 0);
                jsonObject.put("downloader_type", ReaderSettings.getInstance().getAdDownloaderConf());
                jsonObject.put("creative_type", newDownloadAdStatReportBean.getCreativeType());
                jsonObject.put("render_type", newDownloadAdStatReportBean.getRenderType());
                jsonObject.put("qid", newDownloadAdStatReportBean.getQid());
                jsonObject.put("sid", newDownloadAdStatReportBean.getSid());
            }
            StatManager.getInstance().onClickEvent(
                    getExtSourceId(),
                    getPageCode(),
                    "wkr12401",
                    itemCode, -1,
                    query(),
                    System.currentTimeMillis(), -1, jsonObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindAd(Intent intent) {
        List<AdDownloadInfo> adDownloadInfos = AdDownloadManager.getInstance().getInstallList();
        // An empty list, a null list or a null first entry finishes the activity before the show
        // counters below are touched.
        if (adDownloadInfos != null && !adDownloadInfos.isEmpty() && adDownloadInfos.get(0) != null) {
            adData = adDownloadInfos.get(0);
        } else {
            finish();
            return;
        }
        // Stores the current time and adds one to the daily show count on every bind, including
        // each rebind from onNewIntent.
        ReaderPrefs.setOutsideBannerShowDayTimes(System.currentTimeMillis());
        ReaderPrefs.setOutsideBannerShowDayCount(ReaderPrefs.getOutsideBannerShowDayCount() + 1);
        // Style 0 shows layout 1 and any other value shows layout 2; onCreate reads the same
        // preference to decide the 66dp window offset.
        if (ReaderPrefs.getOutsideBannerShowStyleConf() == 0) {
            style1Layout.setVisibility(View.VISIBLE);
            style2Layout.setVisibility(View.GONE);
            String icon = adData.getIconUrl();
            // Glide loads the icon with the default drawable as placeholder and error image; an
            // empty URL sets that drawable directly.
            if (!StringUtil.isEmpty(icon)) {
                Glide.with(this).load(icon).centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.dm_file_default_icon)
                        .error(R.drawable.dm_file_default_icon)
                        .into(style1Icon);
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.dm_file_default_icon);
                style1Icon.setImageDrawable(drawable);
            }
            String filename = adData.getFileName();
            if (!StringUtil.isEmpty(filename)) {
                // String.replace removes every ".apk" in the name, for example "demo.apk" becomes
                // "demo".
                filename = filename.replace(".apk", "");
            }
            style1Name.setText(filename);
            // With a configured time of 0 no countdown runs, and install happens only on a tap.
            // cancel before start makes a rebind restart the countdown from its full length.
            if (ReaderPrefs.getOutsideBannerTimeConf() != 0) {
                countDownTimer.cancel();
                countDownTimer.start();
            }
        } else {
            style1Layout.setVisibility(View.GONE);
            style2Layout.setVisibility(View.VISIBLE);
            String icon = adData.getIconUrl();
            if (!StringUtil.isEmpty(icon)) {
                Glide.with(this).load(icon).centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.dm_file_default_icon)
                        .error(R.drawable.dm_file_default_icon)
                        .into(style2Icon);
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.dm_file_default_icon);
                style2Icon.setImageDrawable(drawable);
            }
            String filename = adData.getFileName();
            if (!StringUtil.isEmpty(filename)) {
                filename = filename.replace(".apk", "");
            }
            style2Description.setText(String.format(getResources().getString(R.string.outside_dialog_app_description), filename));
        }
        // Reports the ad's shown event after either layout has been bound.
        AdReportUtil.reportEvent(adData.getStatReportBeans(), "wkr1430103", 0, "");
    }

    private void initView() {
        style1Layout = findViewById(R.id.outside_banner_install_style1);
        style1Icon = findViewById(R.id.style1_app_icon);
        style1Name = findViewById(R.id.style1_app_name);
        style1InstallButton = findViewById(R.id.style1_app_install_btn);
        style1CloseButton = findViewById(R.id.style1_app_close);
        style2Layout = findViewById(R.id.outside_banner_install_style2);
        style2CloseButton = findViewById(R.id.style2_app_close);
        style2Icon = findViewById(R.id.style2_app_icon);
        style2Description = findViewById(R.id.style2_app_description);
        style2InstallButton = findViewById(R.id.style2_app_install);

        // The timer is cancelled first so that its onFinish cannot install after the user closes
        // the window. One close event is reported for each stat bean, or a single event with an
        // empty payload when the list is empty; nothing is reported when adData is null.
        style1CloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countDownTimer.cancel();
                if (adData != null) {
                    List<NewDownloadAdStatReportBean> statReportBeanList = adData.getStatReportBeans();
                    if (statReportBeanList != null && !statReportBeanList.isEmpty()) {
                        for (NewDownloadAdStatReportBean newDownloadAdStatReportBean : statReportBeanList) {
                            reportAdStat(newDownloadAdStatReportBean, "wkr1250101");
                        }
                    } else {
                        reportAdStat(null, "wkr1250101");
                    }
                }
                finish();
            }
        });
        // Reports the tap under a different item code, then cancels the countdown and calls
        // onFinish directly, so the install starts at once instead of waiting.
        style1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adData != null) {
                    List<NewDownloadAdStatReportBean> statReportBeanList = adData.getStatReportBeans();
                    if (statReportBeanList != null && !statReportBeanList.isEmpty()) {
                        for (NewDownloadAdStatReportBean newDownloadAdStatReportBean : statReportBeanList) {
                            reportAdStat(newDownloadAdStatReportBean, "wkr1250102");
                        }
                    } else {
                        reportAdStat(null, "wkr1250102");
                    }
                }
                countDownTimer.cancel();
                countDownTimer.onFinish();
            }
        });
        // Closes without reporting; the overridden finish still cancels the timer.
        style2CloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Installs right away through onFinish, with no click report in this style.
        style2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countDownTimer.onFinish();
            }
        });

    }

    @Override
    protected void initContent() {
        initView();
        // The registration is cleared again in finish.
        WKRApplication.getInstance().setOutsideInstallActivity(this);
        bindAd(getIntent());
    }

    @Override
    protected String getPageCode() {
        return "wkr125";
    }

    @Override
    protected boolean isStatEnabled() {
        return false;
    }

    /**
     * Cancels the timer so that a running countdown cannot install after the window closes, then
     * clears the WKRApplication registration. When onFinish itself calls finish, the cancel just
     * stops a timer that has already ended.
     */
    @Override
    public void finish() {
        countDownTimer.cancel();
        super.finish();
        LogUtil.d("jdoe", "AppOutsideInstallActivity--->finish");
        WKRApplication.getInstance().setOutsideInstallActivity(null);
    }


    @Override
    public void onBackPressed() {
        // Stops the countdown when the back key dismisses the window.
        countDownTimer.cancel();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags are applied before setContentView and super.onCreate. FLAG_NOT_TOUCH_MODAL
        // lets touches outside the window reach the windows behind it, and
        // FLAG_WATCH_OUTSIDE_TOUCH still reports them as outside events. Style 0 is lifted 66dp
        // above the bottom edge.
        final WindowManager.LayoutParams winParams = getWindow().getAttributes();
        winParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        winParams.gravity = Gravity.BOTTOM;
        if (ReaderPrefs.getOutsideBannerShowStyleConf() == 0) {
            winParams.y = DensityUtil.dp2px(66.0f);
        }
        getWindow().addFlags(winParams.flags);
        getWindow().setAttributes(winParams);

        setContentView(R.layout.activity_app_outside_install);
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so the window spans the full width but only wraps its content
        // height.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A reused instance finds its views again and binds the current first entry of the install
        // list, which also raises the daily show count again.
        super.onNewIntent(intent);
        initView();
        bindAd(intent);

    }

}
