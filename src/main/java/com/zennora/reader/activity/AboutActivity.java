/*
 * Runs the About screen, which shows the app name, version and description, plus contact details
 * fetched from the server, and offers update checks, cache clearing, legal pages and a service
 * link. initContent sets up the views and sends an about request. The reply comes back later
 * through the EventBus handler handlegetAbout, which fills the contact text and stores serviceUrl
 * for the service link. An update check goes from clickHandler to checkVersion, and its reply in
 * handleCheckVersion sets versionData and hasNewVersion, which later taps and showUpdateDialog
 * read. Hidden tap counters on the logo and info bar reveal build details and an app reset.
 */
package com.zennora.reader.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.application.ApkDownloader;
import com.zennora.reader.application.GlobalConfigManager;
import com.zennora.reader.config.AppDataManager;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.dao.ChapterDao;
import com.zennora.reader.dialog.UpdateDialog;
import com.zennora.reader.splash.LocalDataManager;
import com.zennora.reader.mvp.model.RespBean.AboutRespBean;
import com.zennora.reader.mvp.model.RespBean.VersionRespBean;
import com.zennora.reader.mvp.presenter.ChargePresenter;
import com.zennora.reader.network.service.ServiceGenerator;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.FileUtils;
import com.zennora.reader.util.ReaderPrefs;
import com.zennora.reader.util.StringUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserUtils;
import com.zennora.reader.view.roundimageview.RoundedImageView;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AboutActivity extends BaseActivity {

    private Toolbar toolbar;
    private TextView updateButton;
    private TextView appNameView;
    private TextView versionView;
    private TextView descView;
    private TextView websiteView;
    private TextView emailView;
    private TextView serviceView;
    private TextView serviceInfoView;

    /**
     * Set only by handleCheckVersion when the reply carries a download URL; showUpdateDialog reads
     * it, so it must be filled before that method runs.
     */
    private VersionRespBean.DataBean versionData;
    /**
     * Once true, tapping the update button opens the dialog directly instead of asking the server
     * again.
     */
    private boolean hasNewVersion = false;
    private UpdateDialog updateDialog;
    /**
     * Stays null until handlegetAbout succeeds; the service link uses a fixed fallback URL while
     * it is empty.
     */
    private String serviceUrl;
    /**
     * Tap counters that only grow while the activity lives; they are never reset here.
     */
    private int infoBarClickCount;
    private int logoClickCount;

    @Override
    protected String getPageCode() {
        return "wkr19";
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }


    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_about);
        // initView must run first because it assigns the toolbar field passed to
        // setSupportActionBar and the text views used below.
        initView();
        setSupportActionBar(toolbar);
        setToolbarTitle(R.string.about);

        versionView.setText("220112");
        // The reply arrives asynchronously in handlegetAbout, so website, email and service text
        // stay empty until then.
        ChargePresenter.getInstance().requestAbout();
        appNameView.setText(getString(com.qq.e.R.string.app_name));
        String channel = ReaderSettings.getChannel();
        // Underscores become hyphens, so a channel "a_b" reads "a-b"; a null channel is
        // concatenated below as the text "null".
        if (!StringUtil.isEmpty(channel)) {
            channel = channel.replace('_', '-');
        }

        // Builds the accessibility text from the description, channel, the word "release" and the
        // version text, for example "desc-a-b-release-v" followed by the shown version.
        appNameView.setContentDescription(getString(R.string.app_desc) + "-"
                + channel + "-release-v" + versionView.getText().toString());
        // Inserts the app name into the about_us format string.
        String desc = String.format(getString(R.string.about_us), getString(com.qq.e.R.string.app_name));
        descView.setText(desc);

        serviceView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(AboutActivity.this, WebViewActivity.class);
                    // The extra parameters are appended with "&", so the base URL, whether from
                    // the server or the fallback, is expected to already carry a query string.
                    intent.putExtra("wkwnreader.intent.extra.WEBVIEW_URL", (StringUtil.isEmpty(serviceUrl)?"https://url.cn/5xRZRwm?_type=wpa&qidian=true":serviceUrl) + "&qidian_ex1=" + "TD0802" + "&qidian_ex2=" + UserUtils.getUserId() + "&wpaShowItemId=123");
                    startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Repeated taps on the logo show build information
        findViewById(R.id.app_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Because of the post-increment, the build info first appears on the fourth tap
               // (count 3) and again on every tap after that.
               if(logoClickCount++ >= 3){
                   try{
                       // Lists channel, package, version, build string and endpoints; the last
                       // line depends on whether the server environment is 0 or any other value.
                       final String msg = ReaderSettings.getChannel() + "\n" + "com.novel.reader.lian" + "\n"
                               + 220112 + "\n" + "g_NSlenovoLian.wf1.0.0.810f2cf45c.20220124193044" + "\n"
                               + "http://api.example/" + "\n"
                               + (ReaderPrefs.getServerEnv() == 0 ? "http://ads.example/" : "http://alt.example/");
                       ToastUtil.show(msg, true);
                   }catch (Exception e){
                       e.printStackTrace();
                   }
               }
            }
        });
    }

    /**
     * Sends each tap to its action by view id; ids not listed are ignored.
     */
    public void clickHandler(View view){
        switch (view.getId()) {
            case R.id.btn_update:
                if (hasNewVersion) {
                    showUpdateDialog();
                } else {
                    // Stays disabled until handleCheckVersion re-enables it, so only one check
                    // runs at a time.
                    updateButton.setEnabled(false);
                    ChargePresenter.getInstance().checkVersion(getApplicationContext());
                }
                break;
            case R.id.btn_clean_cache:
                showClearCacheDialog();
                break;
            case R.id.about_us_agreement_url:
                ActivityNavigator.openUrl(this,"https://pages.example/static/read/i/protocol_wan.html");
                break;
            case R.id.about_us_policy_url:
                ActivityNavigator.openUrl(this, "https://pages.example/static/read/i/policy_wan.html");
                break;
            case R.id.info_bar:
                // Repeated taps on the info bar offer an app reset
                if (infoBarClickCount++ >= 6) {
                    showResetDialog();
                }
                break;

        }
    }

    /**
     *
     * 更新
     * @param url
     * @param md5
     */
    private void startApkDownload(String url, String md5) {
        // Passes the APK mime type and the expected md5 to the downloader, then locks the button
        // with an updating label.
        ApkDownloader.get().download(url, "application/vnd.android.package-archive",md5, true);
        updateButton.setText(R.string.updating);
        updateButton.setEnabled(false);
    }

    private void showClearCacheDialog() {
        new AlertDialog.Builder(this)
                .setTitle("是否清除缓存")
                .setMessage("\n清除缓存不会影响您已经购买的书籍")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears stored chapters first, then deletes the book, cover and app book
                        // directories, and then the config, local, network and charge caches, only
                        // after the user confirms.
                        ChapterDao.clearAll();
                        FileUtils.deleteFiles(AppDataManager.getBookCacheDir(), false);
                        FileUtils.deleteFiles(AppDataManager.getAppDir()+ File.separator +"book", false);
                        FileUtils.deleteFiles(AppDataManager.getCoverCacheDir(), false);


                        GlobalConfigManager.getInstance().clearConfigCache();

                        LocalDataManager.getInstance().clear();
                        
                        //清理网络的缓存
                        ServiceGenerator.clearCache();
                        ChargePresenter.getInstance().setChargeData(null);

                        ToastUtil.showToast(AboutActivity.this, "清除完成");
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void showUpdateDialog() {
        final String url = versionData.getUrl();
        String info = versionData.getInfo();

        // Without a download URL no dialog is shown.
        if (url == null || url.isEmpty()) {
            return;
        }

        // Prevents a second dialog while one is already visible.
        if (updateDialog != null && updateDialog.isShowing()) {
            return;
        }

        // Built in a local variable, but the listeners dismiss through the field, which is
        // assigned before show so a click always finds it.
        UpdateDialog updateDialog = new UpdateDialog(this);
        updateDialog.setContent(String.valueOf(info));
        updateDialog.setTitle("更新提醒");
        updateDialog.setConfirmText("更新");
        updateDialog.setCancelText("下次再说");
        updateDialog.setListener(new UpdateDialog.Listener() {
            @Override
            public void onCancelClick() {
                AboutActivity.this.updateDialog.dismiss();
            }

            @Override
            public void onConfirmClick() {
                AboutActivity.this.updateDialog.dismiss();
                startApkDownload(url, versionData.getMd5());
            }
        });
        this.updateDialog = updateDialog;
        // Back or outside cancellation also dismisses through the field.
        updateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AboutActivity.this.updateDialog.dismiss();
            }
        });
        this.updateDialog.show();
    }

    private void showResetDialog() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("重置应用")
                .setMessage("重置应用将清理所有本地数据后重新初始化，不会影响您已经购买的书籍。")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs the full reset only after confirmation; cancelling leaves
                        // everything untouched.
                        AppDataManager.resetApp();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Looks up the views; the fields set here are used by initContent and the event handlers.
     */
    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        updateButton = (TextView) findViewById(R.id.btn_update);
        RelativeLayout infoBar = findViewById(R.id.info_bar);
        RoundedImageView appLogo = findViewById(R.id.app_logo);
        LinearLayout appInfo = findViewById(R.id.app_info);

        appNameView = findViewById(com.zalroro.ad.yzz.R.id.app_name);
        versionView = findViewById(R.id.app_version);
        descView = findViewById(R.id.app_desc);
        websiteView = findViewById(R.id.txt_website);
        emailView = findViewById(R.id.txt_email);
        serviceView = findViewById(R.id.txt_service);
        serviceInfoView = findViewById(R.id.txt_service_info);
        TextView cleanCacheView = findViewById(R.id.btn_clean_cache);
        TextView userView = findViewById(R.id.about_us_agreement_url);
        TextView copyRight = findViewById(R.id.about_us_policy_url);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCheckVersion(VersionRespBean versionRespBean) {
        updateButton.setEnabled(true);
        if (versionRespBean.getCode() == 0) {
            VersionRespBean.DataBean data = versionRespBean.getData();

            if (!TextUtils.isEmpty(data.getUrl())) {
                versionData = data;
                hasNewVersion = true;
                updateButton.setText("发现新版本");
                showUpdateDialog();
            } else {
                hasNewVersion = false;
                ToastUtil.showToast(getApplicationContext(), "当前已经是最新版本");
            }

        } else if (versionRespBean.getCode() == -3) {
            ToastUtil.showToast(getApplicationContext(),R.string.network_exception_tips);
        } else {
            ToastUtil.showToast(getApplicationContext(), "检查失败，请重试");
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlegetAbout(AboutRespBean aboutRespBean) {
        if (aboutRespBean.getCode() == 0) {
            if (aboutRespBean.hasData()) {
                AboutRespBean.DataBean dataBean = aboutRespBean.getData();
                String website = dataBean.getWebsite();
                serviceUrl = dataBean.getService_h5();
                // An empty website still gets a span of length zero, so the underline call never
                // fails.
                SpannableString spanableInfo = new SpannableString(TextUtils.isEmpty(website)?"":website);
                spanableInfo.setSpan(new UnderlineSpan(), 0, spanableInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                websiteView.setText(spanableInfo);
                emailView.setText(dataBean.getEmail());
                serviceInfoView.setText(dataBean.getService());
            }
        }
    }

}
