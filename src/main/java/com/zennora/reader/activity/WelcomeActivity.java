/*
 * Runs the launch screen that gets the user from cold start into MainActivity: it asks for privacy
 * consent and runtime permissions, starts app initialisation, and optionally shows a splash
 * advertisement, a third-party SDK splash ad or a cached promotion image first. Consent leads to
 * startAppInit, then onPermissionsGranted, which sends a delayed redirect message through
 * startHandler; that redirect, or an init result, calls enterHome, and from there
 * scheduleEnterMain. scheduleEnterMain posts timeoutRunnable as the deadline on mainHandler and
 * triggers the splash request, whose answer comes back as EventBus events handled on the main
 * thread. Showing an ad clears mainHandler and posts a new deadline, so every path ends in
 * timeoutRunnable, enterMainRunnable or a click handler that starts MainActivity and finishes. The
 * guards enteredMain and dispatched, the session id and the startTime tag keep late or repeated
 * events from entering twice.
 */
package com.zennora.reader.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.inno.innosdk.pb.AntiMain;
import com.novel.reader.lian.R;
import com.umeng.message.PushAgent;
import com.zennora.data.open.WKDataConfig;
import com.zennora.reader.ad.bases.listener.AdSplashListener;
import com.zennora.reader.ad.bases.openbase.AdSlot;
import com.zennora.reader.ad.shell.LianWxAd;
import com.zennora.reader.application.GlobalConfigManager;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.application.ApkDownloader;
import com.zennora.reader.bean.LocalPushDataBean;
import com.zennora.reader.config.User;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.config.AppDataManager;
import com.zennora.reader.config.PrefConfig;
import com.zennora.reader.dialog.AdDialog;
import com.zennora.reader.dialog.ForceUpdateDialog;
import com.zennora.reader.dialog.UpdateDialog;
import com.zennora.reader.dialog.UserPrivacyDialog;
import com.zennora.reader.dialog.WarmTipsDialog;
import com.zennora.reader.download.NetworkTypeUtil;
import com.zennora.reader.engine.ad.AdInfoBean;
import com.zennora.reader.engine.ad.AdManager;
import com.zennora.reader.event.DeviceAuthEvent;
import com.zennora.reader.event.InstallUpdateEvent;
import com.zennora.reader.event.SplashAdLoadEvent;
import com.zennora.reader.event.SplashAdStickyEvent;
import com.zennora.reader.event.SplashLoadEvent;
import com.zennora.reader.event.StartDownLoadAdEvent;
import com.zennora.reader.event.UpgradeEvent;
import com.zennora.reader.glide.FadeInAnimationFactory;
import com.zennora.reader.analytics.EventReporter;
import com.zennora.reader.mvp.presenter.ChargePresenter;
import com.zennora.reader.mvp.presenter.ClientIdProvider;
import com.zennora.reader.mvp.presenter.ParamCollector;
import com.zennora.reader.mvp.model.RespBean.SplashRespBean;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.splash.LocalDataManager;
import com.zennora.reader.stat.AdStatHelper;
import com.zennora.reader.stat.EventTracker;
import com.zennora.reader.stat.StatCodes;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.AdReportUtil;
import com.zennora.reader.util.AdvertStyleUtil;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.DeepLinkHelper;
import com.zennora.reader.util.DeviceIdUtil;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.NetworkUtil;
import com.zennora.reader.util.ReaderPrefs;
import com.zennora.reader.util.StringUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UpgradeFileHelper;
import com.zennora.reader.util.UserUtils;
import com.zennora.reader.util.badge.BadgeUtil;
import com.zennora.reader.view.PolicyViewLayout;
import com.zennora.reader.view.SkipView;
import com.zennora.reader.view.WKImageView;

import java.util.HashMap;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 欢迎页，主要用来加载打开登录授权
 */
public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

	/** Handler 标识，用于进入主界面 */
	private static final int HANDLER_BOOK_SETTING_REDIRECT = 1;

	/**
	 * Carries timeoutRunnable, enterMainRunnable and the SDK event post; many paths call
	 * removeCallbacksAndMessages(null) on it, which drops every pending entry at once before a new
	 * deadline is set.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Reference time for every splash duration: scheduleEnterMain sets it lazily when zero,
	 * handleStartDownLoadAdEvent resets it, and a SplashAdLoadEvent with a positive start time
	 * overwrites it; its decimal string is also the tag that incoming splash events must match.
	 */
	private long startTime; // 进入Welcome的开始时间
	/**
	 * One-shot guard for enterHome, so init-finished callbacks that arrive from several sources
	 * dispatch only once.
	 */
	private boolean dispatched = false; // 是否进行启动调度

	private PolicyViewLayout permissionPolicyView;
	private WarmTipsDialog warmTipsDialog;

	/**
	 * Read from the launch intent; together with an already created MainActivity it makes
	 * finishIfNotJumping close this screen instead of starting MainActivity again.
	 */
	private boolean fromDataIntent = false;

	/**
	 * Delivers HANDLER_BOOK_SETTING_REDIRECT after the wait computed in onPermissionsGranted;
	 * cancelMainHandler clears and nulls it, after which that redirect can no longer be sent or
	 * delivered.
	 */
	private Handler startHandler;

	private boolean homeKeyFlag = false; // 是否因为Home键从后台进入
	private boolean fromBack = false;

	/**
	 * Forwarded unchanged to MainActivity under "local_push_ext"; when non-null it also decides
	 * whether the extra of the launch intent named NTeRQWvye18AkPd6G is copied along.
	 */
	private LocalPushDataBean.ExtInfoData localPushExtInfo; // 推送扩展数据，通过此字段传递给MainActivity

	private boolean onePxFlag = false; //是否被1像素遮挡了

	/**
	 * Replaced by a random UUID in initContent; events that carry a different non-empty session id
	 * are dropped, and the id is attached to nearly every report.
	 */
	private String welcomeSessionId = "";
	/**
	 * closeType records how the page ended and enterMainCode which caller last ran
	 * scheduleEnterMain; both go into splash path events of method types 1, 2 and 8.
	 */
	private int closeType = -1;
	private int enterMainCode = -1;

	/**
	 * A value of 1 turns off the splash request both in scheduleEnterMain and in
	 * handleStartDownLoadAdEvent; onDestroy resets it to 0.
	 */
	private int skipAdFlag; // 是否跳过开屏广告

	// 显示开屏过程中的动态改变信息
	private LinearLayout adInfoLayout;
	private ImageView adLogoView;
	private TextView adInfoText;
	private SkipView skipView;
	private WKImageView splashImageView;
	private ViewGroup adContainer;

	/**
	 * Order matters: index 0 (storage) and index 1 (phone state) are read by position in
	 * startAppInit and onRequestPermissionsResult.
	 */
	private static final String[] requiredPermissions =
			new String[]{
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_PHONE_STATE,
			};

	private UserPrivacyDialog privacyDialog;
	/**
	 * Set to true only inside startAppInit; until then the self-defined, system-key and close
	 * reports are skipped, and splash path events carry can_report 0.
	 */
	private boolean privacyAgreed = false;

	private boolean permissionGranted = false;
	private ForceUpdateDialog forceUpdateDialog;
	private UpdateDialog updateDialog;
	private TextView versionText;
	private TextView internetDescription;

	/**
	 * Set once MainActivity is about to start; both runnables return early when it is already
	 * true, so a second deadline cannot launch MainActivity twice.
	 */
	private boolean enteredMain;

	/**
	 * When the visible skip countdown runs out, goes straight to the main page with code 9, with
	 * no delay and no further splash check.
	 */
	private SkipView.SkipListener skipListener = new SkipView.SkipListener() {
		@Override
		public void onEnd() {
			scheduleEnterMain(9, false, false);
		}
	};

	/**
	 * Entry path used by the redirect message when there is no account. It stops if
	 * finishIfNotJumping closed the page or main was already entered, otherwise builds the
	 * MainActivity intent with the launch URL, one-pixel flag and push data, resets the shared
	 * refresh state, flags main as started and finishes with closeType 4.
	 */
	private Runnable enterMainRunnable = new Runnable() {
		@Override
		public void run() {
			if (finishIfNotJumping(10)) {
				return;
			}
			if (enteredMain) {
				return;
			}
			enteredMain = true;

			// Captures the window's navigation bar colour once on Lollipop and later, or again
			// when the stored value is 0, so later screens have a default colour to restore.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				if (!ReaderSettings.getInstance().isNavigationBarColorSaved() || ReaderSettings.getInstance().getNavigationBarDefaultColor() == 0) {
					ReaderSettings.getInstance().setNavigationBarDefaultColor(getWindow().getNavigationBarColor());
				}
			}
			WKRApplication.get().reportStepFailure("wkr2701094", 54, "1");
			enteredMain = true;
			Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
			Intent startIntent = getIntent();
			// A VIEW launch forwards its data URI as the URL extra here; a launch that already
			// carries the URL extra passes that value through instead.
			if (startIntent != null && Intent.ACTION_VIEW.equals(startIntent.getAction())) {
				intent.putExtra("wkwnreader.intent.extra.URL", startIntent.getData());
			} else if (startIntent != null && startIntent.hasExtra("wkwnreader.intent.extra.URL")) {
				intent.putExtra("wkwnreader.intent.extra.URL", startIntent.<Uri>getParcelableExtra("wkwnreader.intent.extra.URL"));
			}

			intent.putExtra("wkwnreader.intent.extra.ONE_PX_FLAG", onePxFlag);

			intent.putExtra("local_push_ext", localPushExtInfo);
			// The extra is copied only when push data is present and the launch intent actually
			// holds a string under that key.
			if (localPushExtInfo != null && getIntent() != null
					&& getIntent().getStringExtra("NTeRQWvye18AkPd6G") != null) {
				intent.putExtra("NTeRQWvye18AkPd6G",
						getIntent().getStringExtra("NTeRQWvye18AkPd6G"));
			}

			// 每次跳往MainActivity前，清除或重置此变量
			resetAppState();
			WKRApplication.get().setMainStarted(true);
			startActivity(intent);
			closeType = 4;
			finish();
		}
	};

	/**
	 * Main deadline for leaving the splash. It waits while either update dialog is showing and
	 * does nothing once main was entered. If the server ad is still loading it reports the timeout
	 * and may switch to the cached promotion instead; otherwise it records closeType 6 and starts
	 * MainActivity.
	 */
	private Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			if ((forceUpdateDialog != null && forceUpdateDialog.isShowing())
					|| (updateDialog != null && updateDialog.isShowing())) {
				return;
			}
			if (enteredMain) {
				return;
			}
			// currentAd is cleared when a promotion is shown, so the ad-specific timeout reports
			// only run for the server ad path.
			if (currentAd != null) {
				if (adLoading) {
					reportAdLoading();
					LocalDataManager.get().reportAdRender(currentAd, -2, 1, adRequestTime, -startTime,
							startTime, "TIME OUT", welcomeSessionId, 1);
					// Without both a cached promotion image URL and a promotion id, control falls
					// through to the MainActivity launch below.
					if (StringUtil.isEmpty(LocalDataManager.get().getPromotionImageUrl()) || StringUtil.isEmpty(LocalDataManager.get().getPromotionId())) {
						// 如果缓存没有，则跳主页
					} else {
						reportSdkAdFailed(currentAd.getUniqid(), currentAd.getAd_id(),
								LocalDataManager.get().getPromotionId(), 1, currentAd.getSource_data_type(), "NULL");

						// The promotion replaces the timed-out ad; returning keeps this run from
						// also launching MainActivity, and the promotion later schedules its own
						// exit.
						showPromotionSplash();
						return;
					}
				} else {
					// Image load finished but did not render before the deadline, so the render is
					// reported with result -4.
					if (!adRendered) {
						LocalDataManager.get().reportAdRender(currentAd, -4, 0, adRequestTime, -startTime,
								startTime, "TIME OUT", welcomeSessionId, 1);
					}
				}
			}

			// Set before finishIfNotJumping, which overwrites it with 5 when it closes the page
			// without launching.
			closeType = 6;
			// The extra step 8 report is only sent for deadlines set by loadAdAndEnter (code 0) or
			// by the first-open upgrade skip (code 4).
			if (enterMainCode == 0 || enterMainCode == 4) {
				reportSplashStep(8, "超时了结束 " + enterMainCode);
			}
			if (finishIfNotJumping(5)) {
				return;
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				if (!ReaderSettings.getInstance().isNavigationBarColorSaved() || ReaderSettings.getInstance().getNavigationBarDefaultColor() == 0) {
					ReaderSettings.getInstance().setNavigationBarDefaultColor(getWindow().getNavigationBarColor());
				}
			}
			WKRApplication.get().reportStepFailure("wkr2701094", 54, "2");
			enteredMain = true;

			Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
			Intent startIntent = getIntent();
			// On this path the VIEW data URI becomes the data of the MainActivity intent rather
			// than the URL extra.
			if (startIntent != null && Intent.ACTION_VIEW.equals(startIntent.getAction())) {
				intent.setData(startIntent.getData());
			} else if (startIntent != null && startIntent.hasExtra("wkwnreader.intent.extra.URL")) {
				intent.putExtra("wkwnreader.intent.extra.URL",
						startIntent.<Uri> getParcelableExtra("wkwnreader.intent.extra.URL"));
			}

			intent.putExtra("wkwnreader.intent.extra.ONE_PX_FLAG", onePxFlag);

			intent.putExtra("local_push_ext", localPushExtInfo);
			if (localPushExtInfo != null && getIntent() != null
					&& getIntent().getStringExtra("NTeRQWvye18AkPd6G") != null) {
				intent.putExtra("NTeRQWvye18AkPd6G",
						getIntent().getStringExtra("NTeRQWvye18AkPd6G"));
			}

			// 每次跳往MainActivity前，清除或重置此变量
			resetAppState();
			startActivity(intent);
			finish();
		}
	};

	private boolean adRendered;
	private boolean adClicked;
	/**
	 * Delay last computed by scheduleEnterMain; handleStartDownLoadAdEvent reuses it for its early
	 * request, so it is 0 when scheduleEnterMain has not run yet.
	 */
	private long delayTime;
	/**
	 * Start of the current non-skippable ad countdown; pauseSplashCountdown adds the time since
	 * then to skipAddedTime and resumeAdCountdown restarts it.
	 */
	private long adShowStartTime;
	private long adRequestTime;
	/**
	 * Server splash ad taken from LocalDataManager when an ad event arrives; showPromotionSplash
	 * sets it to null, which is how clicks and the timeout tell the two splash kinds apart.
	 */
	private WFADRespBean.DataBean.AdsBean currentAd;
	/**
	 * True from the start of the ad image load until Glide answers; the timeout reads it to tell a
	 * slow load from a render that never happened, and Glide callbacks ignore results once it is
	 * false.
	 */
	private boolean adLoading;
	/**
	 * Makes sure the splash request is sent at most once, whether it comes from scheduleEnterMain
	 * or from the early permission-time request.
	 */
	private boolean hasCheckSplash;
	/**
	 * Splash events that arrive before initialisation reaches state 2 are kept here and replayed
	 * by scheduleEnterMain when it runs with a splash check.
	 */
	private boolean hasSplashLoadEvent;
	private SplashLoadEvent pendingSplashLoadEvent;
	private boolean hasSplashAdEvent;
	private SplashAdLoadEvent pendingSplashAdEvent;
	/**
	 * Milliseconds of a non-skippable ad already shown before pauses; resumeAdCountdown waits only
	 * for the remainder of the ad duration.
	 */
	private long skipAddedTime = 0L;
	private AdStatHelper adStatHelper;

	/**
	 * Set when the SDK splash path starts and cleared in finish; while true, onPause drops all
	 * pending main-handler work and auth callbacks call enterHome without loading an ad.
	 */
	private boolean sdkSplashEnabled;
	/**
	 * Set to true by onPause after an SDK ad click; onResume then enters main with code 12, and
	 * onAdClosed does not enter a second time.
	 */
	private boolean sdkAdLoadTimedOut;
	/**
	 * Set when the SDK ad reports it is showing; a later load-failure callback then leaves the
	 * screen alone.
	 */
	private boolean adShown;

	/**
	 * Custom timeout for the SDK ad request, created in loadSdkSplashAd and cancelled once the ad
	 * shows, fails or the page is destroyed.
	 */
	private CountDownTimer splashTimer;
	/**
	 * Base for the duration field of every splash path event; onNewIntent resets it so a
	 * re-delivered launch is measured from its own arrival.
	 */
	private long createTime;

	/**
	 * Nulls the timer after cancelling so repeated calls, as in load failure and then destroy, do
	 * nothing.
	 */
	private void cancelSplashTimer() {
		if (splashTimer != null) {
			splashTimer.cancel();
			splashTimer = null;
		}
	}

	/**
	 * The same code is sent both as code and as isSuccess, with adPageType 2 marking the splash
	 * page.
	 */
	private void reportWelcomeResult(int code, String msg) {

		JSONObject data = buildBaseJson();
		try {
			data.put("code", code);
			data.put("isSuccess", code);
			data.put("adPageType", 2);
			data.put("msg", msg);
			data.put("welcome_session_id", welcomeSessionId);

			StatManager.get().onCustomEvent(getExtSourceId(), getPageCode(), null, "wkr27010146"
					, getBookId(), query(), System.currentTimeMillis(), data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts the APK download with the package-archive MIME type and the expected md5, then
	 * switches the version line to the red "updating" text and hides the network hint.
	 */
	private void downloadApk(String url, String md5) {
		ApkDownloader.get().download(url, "application/vnd.android.package-archive", md5, true);
		versionText.setText(R.string.updating);
		versionText.setTextColor(getResources().getColor(R.color.red_main));
		internetDescription.setVisibility(View.GONE);
	}

	private boolean isPrivacyAgreed() {
		return privacyAgreed;
	}

	/**
	 * Stops at the first permission not granted; every permission has to be held for a true
	 * result.
	 */
	private boolean hasAllPermissions() {
		for (String permission :requiredPermissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 读取启动时 外跳 skipad 参数，用于本次启动跳过广告页面
	 */
	private void readSkipAdFlag() {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}

		Uri startIntentUri = null;

		if (intent.getData() != null) {
			startIntentUri = intent.getData();
		} else {
			if (intent.hasExtra("wkwnreader.intent.extra.URL")) {
				startIntentUri = intent.getParcelableExtra("wkwnreader.intent.extra.URL");
			}
		}

		if (startIntentUri == null || TextUtils.isEmpty(startIntentUri.toString())) {
			if (skipAdFlag == 0) {
				skipAdFlag = getIntent().getIntExtra("skipad", 0);
				LogUtil.debug("unlock", "fix mSkipAdFlag;" + skipAdFlag);
			}
			return;
		}

		// A missing parameter resets the flag to 0 here, and the int extra below may then set it
		// again.
		String skip_flag = startIntentUri.getQueryParameter("skipad");
		if (!StringUtil.isEmpty(skip_flag)) {
			try {
				skipAdFlag = Integer.parseInt(skip_flag);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			skipAdFlag = 0;
		}

		if (skipAdFlag == 0) {
			skipAdFlag = getIntent().getIntExtra("skipad", 0);
			LogUtil.debug("unlock", "fix again mSkipAdFlag;" + skipAdFlag);
		}
	}

	/**
	 * Chooses the splash source from close_open_screen_v3: 1 posts an SDK-type SplashAdLoadEvent,
	 * 2 requests nothing so only the deadline remains, and any other value asks LocalDataManager
	 * for a server ad. The choice and the delay are reported first.
	 */
	private void requestSplashAd(int isFromPermission, long delayTime) {
		int closeOpenScreen = UserUtils.getCloseOpenScreenV3();
		reportSplashStep(33, closeOpenScreen + "");

		LogUtil.debug("ad", "close_open_screen_v3:" + closeOpenScreen);
		try {
			JSONObject object = new JSONObject();
			object.put("welcome_session_id", welcomeSessionId);
			object.put("isFromPermission", isFromPermission);
			object.put("delay_time", delayTime);
			object.put("close_open_screen_v3", closeOpenScreen);

			StatManager.get().onCustomEvent(null, null, null,
					"wkr27010557", -1, null, System.currentTimeMillis(), object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (closeOpenScreen == 1) {
			// 通知加载 SDK 开屏广告
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					// The tag is String.valueOf(startTime) and act type 1 sends
					// handleSplashAdLoadEvent straight to loadSdkSplashAd.
					EventBus.getDefault().post(new SplashAdLoadEvent(String.valueOf(startTime), welcomeSessionId,
							"", startTime, false, 1));
				}
			});
		} else if (closeOpenScreen != 2) {
			LocalDataManager.get().requestSplashAd(startTime, welcomeSessionId, isFromPermission, delayTime);
		}
	}

	/**
	 * Reacts to the end of device authorisation. Both failure and full init cancel the delayed
	 * redirect, then call enterHome, loading an ad only when the SDK splash path is not active;
	 * neither does so while a splash or promotion image is already visible, since that image
	 * schedules its own exit.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleDeviceAuthEvent(DeviceAuthEvent event) {
		String action = event.getAction();

		reportSplashStep(13, "授权结束");
		WKRApplication.get().reportStepFailure("wkr2701094", 51, action);
		LogUtil.debug("zd", "hascheck:" + hasCheckSplash + " isEnableSdkCreateSplashAd:" + sdkSplashEnabled);

		if ("wkwnreader.intent.action.AUTH_FAILED".equals(action)) {
			// 联网失败 即将进入主页面
			versionText.setTextColor(getResources().getColor(R.color.red_main));
			versionText.setText(R.string.wait_net_response_timeout);
			versionText.setVisibility(View.GONE);
			internetDescription.setVisibility(View.VISIBLE);
			cancelMainHandler();
			// 开屏图片已显示时，不主动进入主页面
			if (splashImageView.getVisibility() != View.VISIBLE) {
				enterHome(!sdkSplashEnabled);
			}
		} else if ("wkwnreader.intent.action.INIT_COMPLETELY".equals(action)) {
			// 完成初始化
			cancelMainHandler();
			if (splashImageView.getVisibility() != View.VISIBLE) {
				enterHome(!sdkSplashEnabled);
			}
		}
	}

	/**
	 * Runs once per page. It marks init stage 1 and reports activity and progress; with isLoadAd
	 * false it only sets dispatched, so later enterHome calls are ignored and leaving is left to
	 * the SDK callbacks or their timer.
	 */
	private void enterHome(boolean isLoadAd) {
		if (dispatched) {
			return;
		}
		dispatched = true;
		GlobalConfigManager.get().setInitStage(1);
		reportActiveUser();
		WKRApplication.get().reportInitProgress("wkr2701093", 64, "", true,
				welcomeSessionId);
		if (isLoadAd) {
			loadAdAndEnter();
		}
	}

	/**
	 * Throttles active-user reports to one per 600000 ms (ten minutes): with the last report at
	 * 1,000,000 and now at 1,500,000 the gap is 500,000 and nothing is sent. The timestamp is
	 * saved only after both reports are issued, and any exception is swallowed.
	 */
	private void reportActiveUser() {
		long lastReportTime = WKRApplication.get().getLastActiveReportTime();
		long now = System.currentTimeMillis();
		// 距上次上报超过10分钟才上报
		if (now - lastReportTime > 600000L) {
			try {
				EventReporter.get().reportUserEvent("native", getExtSourceId(), getPageCode(), null, "wx_user_event", -1, null,
						System.currentTimeMillis(), "wkr270106", buildBaseJson());
				StatManager.get().onCustomEvent(getExtSourceId(), getPageCode(), null, "wkr270106", getBookId(), query(),
						System.currentTimeMillis(), buildBaseJson());
				WKRApplication.get().setLastActiveReportTime(now);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Called right before each MainActivity start so its refresh flag and rank count cache start
	 * over.
	 */
	private void resetAppState() {
		WKRApplication.get().setRefreshFlag(false);
		PrefConfig.resetRefreshRankCountCache();
	}

	/**
	 * 进入主页面
	 */
	private void loadAdAndEnter() {
		scheduleEnterMain(0, true,true);
	}

	/**
	 * Central scheduler for leaving the page. It computes how long the splash may still stay,
	 * posts or runs timeoutRunnable as the deadline, and then either sends the splash request the
	 * first time or replays a pending event. The code is kept in enterMainCode for reporting.
	 */
	private void scheduleEnterMain(int code, boolean delay, boolean checkSplash) {
		// A launch that asked to skip ads never checks the splash, whatever the caller passed.
		if (checkSplash && skipAdFlag == 1) {
			checkSplash = false;
		}
		if (startTime == 0L) {
			startTime = System.currentTimeMillis();
		}
		HashMap<String, String> params = new HashMap<>();
		params.put("code", String.valueOf(code));
		params.put("delay", String.valueOf(delay));
		params.put("checkSplash", String.valueOf(checkSplash));
		ParamCollector.get().collect(params);
		long keepTime;
		long delayMillis;
		// With a splash check the page stays for the configured splash duration, otherwise for
		// 1000 ms, counted from startTime. Example: a 3000 ms duration with 1200 ms elapsed gives
		// a 1800 ms delay; 3500 ms elapsed gives 0.
		if (delay) {
			if (checkSplash) {
				keepTime = ReaderSettings.getInstance().getSplashDuration();
			} else {
				keepTime = 1000L;
			}
			long elapsed = System.currentTimeMillis() - startTime;
			if (elapsed > keepTime) {
				delayMillis = 0L;
			} else {
				delayMillis = keepTime - elapsed;
			}
		} else {
			keepTime = 0L;
			delayMillis = 0L;
		}
		// On the first open the deadline always fires at once.
		if (ReaderSettings.getInstance().isFirstOpen()) {
			delayMillis = 0L;
		}
		LogUtil.force("fhpfhp",
				"1。 code： " + code + " delay: " + delay + " checkSplash " + checkSplash + " keepTime: " + keepTime
				+ " delayTime： " + delayMillis + " Setting.get().isFirstOpen():" + ReaderSettings.getInstance().isFirstOpen()
				+ " hasCheckSplash:" + hasCheckSplash);
		this.delayTime = delayMillis;
		enterMainCode = code;
		// A zero delay runs the deadline synchronously, which can start MainActivity and finish
		// before the splash request below is even made.
		if (delayMillis > 0L) {
			mainHandler.postDelayed(timeoutRunnable, delayMillis);
		} else {
			timeoutRunnable.run();
		}
		// The request is sent once; later calls replay a stored ad event before a stored promotion
		// event, because showing the ad returns early.
		if (checkSplash && !ReaderSettings.getInstance().isFirstOpen()) {
			if (!hasCheckSplash) {
				hasCheckSplash = true;
				reportSplashStep(16, "请求广告接口");
				requestSplashAd(0, delayMillis);
			} else {
				// 之前已收到但未处理的开屏通知
				if (hasSplashAdEvent) {
					// SDK-type events (act type 1) are not replayed here, so a stored promotion
					// event is used instead.
					if (pendingSplashAdEvent != null && pendingSplashAdEvent.getSplash_act_type() != 1) {
						handleSplashAdLoadEvent(pendingSplashAdEvent);
						return;
					}
				}
				if (hasSplashLoadEvent) {
					handleSplashLoadEvent(pendingSplashLoadEvent);
				}
			}
		} else if (ReaderSettings.getInstance().isFirstOpen()) {
			ReaderSettings.getInstance().setFirstOpen(false);
			reportWelcomeResult(4, "首次打开");
			reportSplashStep(10, "首次打开");
		}
	}

	/**
	 * Adds shared flags as 0/1 plus badge count, sex selection status and the session id; any
	 * failure yields an empty object, so callers never get null.
	 */
	@Override
	protected JSONObject buildBaseJson() {
		try {
			JSONObject object = new JSONObject();
			if (homeKeyFlag) {
				object.put("b2f", 1);
			} else {
				object.put("b2f", 0);
			}
			if (fromBack) {
				object.put("from_back", 1);
			} else {
				object.put("from_back", 0);
			}
			if (onePxFlag) {
				object.put("one_px", 1);
			} else {
				object.put("one_px", 0);
			}
			object.put("badge_num", BadgeUtil.getBadgeCount());
			object.put("sex_select_status", WKRApplication.get().getSexSelectStatus());
			object.put("welcome_session_id", welcomeSessionId);
			return object;
		} catch (Exception e) {
			e.printStackTrace();
			return new JSONObject();
		}
	}

	/**
	 * Handles a new launch intent on the existing page: deep-link handling runs again, the
	 * duration base is reset, and after consent the extsourceid of the decoded launch URI is
	 * reported as a deep-link event; any error is ignored.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		DeepLinkHelper.handleIntent(this, intent);
		LogUtil.d("LiamSDK", "onNewIntent");
		createTime = System.currentTimeMillis();
		// 记录深度链接
		try {
			if (WKRApplication.isPolicyAgreed()) {
				if (intent == null) {
					return;
				}

				Uri startIntentUri = null;

				if (Intent.ACTION_VIEW.equals(intent.getAction())) {
					startIntentUri = intent.getData();
				} else {
					if (intent.hasExtra("wkwnreader.intent.extra.URL")) {
						startIntentUri = intent.getParcelableExtra("wkwnreader.intent.extra.URL");
					}
				}

				if (startIntentUri == null) {
					return;
				}

				// Decoding the whole URI before parsing lets an encoded URL inside it expose its
				// extsourceid parameter.
				Uri uri = Uri.parse(Uri.decode(startIntentUri.toString()));
				String extSourceId = uri.getQueryParameter("extsourceid");

				JSONObject data = new JSONObject();
				data.put("dp_ack", "");
				data.put("dp_src", "");
				data.put("type", "1");

				StatManager.get().onCustomEvent(extSourceId, getPageCode(), "wkr2701", "wkr27010306",
						0, "-1", System.currentTimeMillis(), data);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Leaving the foreground while the SDK path is active drops every pending deadline so nothing
	 * fires in the background; after an SDK ad click the flag makes onResume enter main. A visible
	 * privacy dialog adds a reminder toast.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		if (sdkSplashEnabled) {
			mainHandler.removeCallbacksAndMessages(null);
		}

		if (adClicked) {
			// SDK开屏广告被点击后离开页面，返回时直接进入主页
			sdkAdLoadTimedOut = true;
		}

		if (privacyDialog != null && privacyDialog.isShowing()) {
			ToastUtil.show(String.format(getString(R.string.back_home_care_tips), getString(com.qq.e.R.string.app_name)));
		}
	}

	/**
	 * Sticky subscription, so an upgrade result posted before this page subscribed is still
	 * delivered. On a first open whose channel contains "book" or "pandora", or has a positive
	 * channel book id, no dialog appears and main is entered after the normal short wait with code
	 * 4; otherwise the update dialog is shown.
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void handleUpgrade(UpgradeEvent event) {
		GlobalConfigManager.get().setInitStage(2);
		String cha = ReaderSettings.getChannel();
		if (ReaderSettings.getInstance().isFirstOpen() && (cha.contains("book") || cha.contains("pandora") ||
				WKRApplication.get().getChannelBookId() > 0)) {
			ReaderSettings.getInstance().setFirstOpen(false);
			reportActiveUser();
			reportWelcomeResult(5, "需要更新，但为首次打开渠道book及pandora（不显示更新）");
			scheduleEnterMain(4, true,false);
		} else {
			reportWelcomeResult(7, "需要更新,显示更新弹框");
			handleUpgradeEvent(event);
		}

	}

	/**
	 * An empty download URL or a finishing page shows nothing, and the pending deadline keeps
	 * running.
	 */
	private void handleUpgradeEvent(UpgradeEvent event) {
		String url = event.getUrl();
		if (TextUtils.isEmpty(url)) {
			return;
		}
		if (isFinishing()) {
			return;
		}
		showUpgradeDialog(url, event);
	}

	/**
	 * Status 1 shows a ForceUpdateDialog only when the APK for that version is already downloaded
	 * and lastestVersion is above 220112, and not when that version was ignored before (stored
	 * value non-zero and equal). Any other status shows an UpdateDialog that downloads. An
	 * existing dialog is shown again instead of building a new one; the redirect is cancelled so
	 * the user's answer decides.
	 */
	private void showUpgradeDialog(final String url, final UpgradeEvent event) {
		if (event == null || StringUtil.isEmpty(url)) {
			return;
		}
		if (event.getStatus() == 1) {
			final int type = event.getType();
			int lastestVersion = event.getLastestVersion();
			int ignoredVersion = ReaderPrefs.getIgnoreUpgradeAppVersionInfo();
			if (ignoredVersion != 0 && ignoredVersion == lastestVersion) {
				return;
			}
			if (UpgradeFileHelper.get().isApkDownloaded(url, event.getUpgradeMd5(), event.getLastestVersion())
					&& 220112 < lastestVersion) {
				// Status 1 without a downloaded APK, or with a version not above 220112, returns
				// with no dialog.
				if (forceUpdateDialog != null) {
					if (!forceUpdateDialog.isShowing()) {
						forceUpdateDialog.show();
					}
					return;
				}
				reportSplashStep(4, "更新提醒");
				cancelMainHandler();
				ForceUpdateDialog dialog = new ForceUpdateDialog(this);
				dialog.setContent(event.getUpgradeInfo());
				dialog.setTitle("更新提醒");
				dialog.setConfirmText("优先体验");
				dialog.setCancelText("下次再说");
				// The listeners use the forceUpdateDialog field, which is assigned below before
				// show, so it is set by the time any button is pressed.
				dialog.setListener(new ForceUpdateDialog.Listener() {
					@Override
					public void onCancelClick() {
						forceUpdateDialog.dismiss();
						if (!event.isForceUpdate()) {
							if (type == 1) {
								ReaderPrefs.setIgnoreUpgradeAppVersionInfo(event.getLastestVersion());
							}
							reportActiveUser();
							scheduleEnterMain(3, false, false);
						} else {
							closeType = 7;
							finish();
						}
					}

					@Override
					public void onConfirmClick() {
						forceUpdateDialog.dismiss();
						if (!event.isForceUpdate()) {
							reportActiveUser();
							scheduleEnterMain(3, false, false);
						}
						UpgradeFileHelper.get().install(event.getLastestVersion());
					}

					@Override
					public void onCloseClick() {
						forceUpdateDialog.dismiss();
						if (!event.isForceUpdate()) {
							if (type == 1) {
								ReaderPrefs.setIgnoreUpgradeAppVersionInfo(event.getLastestVersion());
							}
							reportActiveUser();
							scheduleEnterMain(3, false, false);
						} else {
							closeType = 7;
							finish();
						}
					}
				});
				forceUpdateDialog = dialog;
				// Dismissing by back or outside touch enters main like cancel, but with the splash
				// check on, so an ad may still appear.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						if (!event.isForceUpdate()) {
							if (type == 1) {
								ReaderPrefs.setIgnoreUpgradeAppVersionInfo(event.getLastestVersion());
							}
							reportActiveUser();
							scheduleEnterMain(3, false, true);
						}
					}
				});
				forceUpdateDialog.show();
			}
		} else {
			// The redirect is cancelled before the dialog appears, so the user's choice decides
			// when main is entered.
			cancelMainHandler();
			if (updateDialog != null) {
				if (!updateDialog.isShowing()) {
					updateDialog.show();
				}
				return;
			}
			reportSplashStep(4, "更新提醒");
			UpdateDialog dialog = new UpdateDialog(this);
			dialog.setContent(String.valueOf(event.getUpgradeInfo()));
			dialog.setTitle("更新提醒");
			dialog.setConfirmText("更新");
			dialog.setCancelText("下次再说");
			dialog.setListener(new UpdateDialog.Listener() {
				@Override
				public void onConfirmClick() {
					updateDialog.dismiss();
					downloadApk(url, event.getUpgradeMd5());
					if (!event.isForceUpdate()) {
						reportActiveUser();
						scheduleEnterMain(3, false, false);
					}
				}

				@Override
				public void onCancelClick() {
					updateDialog.dismiss();
					if (!event.isForceUpdate()) {
						reportActiveUser();
						scheduleEnterMain(3, false, false);
					} else {
						closeType = 7;
						finish();
					}
				}
			});
			updateDialog = dialog;
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					if (!event.isForceUpdate()) {
						reportActiveUser();
						scheduleEnterMain(3, false, true);
					}
				}
			});
			updateDialog.show();
		}
	}

	/**
	 * Handles the answer to the splash request. Events from another session are dropped and act
	 * type 1 switches to the SDK ad. Once initialisation reaches state 2 the ad is shown only if
	 * the page is alive and the tag equals startTime; before that the event is stored for
	 * scheduleEnterMain. Each outcome is reported with its own status code.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleSplashAdLoadEvent(final SplashAdLoadEvent event) {
		if (event == null) {
			return;
		}
		if (event.getWelcome_session_id() != null && event.getWelcome_session_id().length() > 0
				&& welcomeSessionId != null && welcomeSessionId.length() > 0) {
			if (!event.getWelcome_session_id().equals(welcomeSessionId)) {
				reportSplashStep(28, "非当前开屏session");
				return;
			}
		}
		reportSplashPathEvent(14,"广告服务器接口返回。。", "", "", event.getSplash_act_type());
		if (event.getSplash_act_type() == 1) {
			loadSdkSplashAd(String.valueOf(ReaderPrefs.getSplashSlotId())); // sdk 广告
			return;
		}
		// A positive start time replaces startTime, so the tag check below compares against that
		// value; an event without one is ignored when it is only a pre-load.
		if (event.getStartTime() > 0) {
			startTime = event.getStartTime();
		} else {
			if (event.isPreLoad()) {
				reportSplashStep(23, "开屏缓存请求返回不处理");
				return;
			}
		}
		currentAd = LocalDataManager.get().getSplashAd();
		// Status 10 marks a repeated event and 1 the first one.
		if (hasSplashAdEvent) {
			reportSplashStep(12, "收到广告展示通知-2");
			reportAdShowStatus(event.getUniqid(), 10,
					event.getWelcome_session_id());
		} else {
			reportAdShowStatus(event.getUniqid(), 1,
					event.getWelcome_session_id());
			reportSplashStep(12, "收到广告展示通知-1");
		}

		if (WKRApplication.get().getInitState() == 2) {
			// 已经初始化完成
			if (isFinishing() || !String.valueOf(startTime).equals(event.getTag())) {
				if (isFinishing()) {
					reportAdShowStatus(event.getUniqid(), 8,
							event.getWelcome_session_id());
					reportAdLoading();
				} else {
					reportAdShowStatus(event.getUniqid(), 11,
							event.getWelcome_session_id());
				}
				return;
			}
			reportAdShowStatus(event.getUniqid(), 2, event.getWelcome_session_id());

			LogUtil.force("fhpfhp","5. 移除 stepIntoRunnable");
			// Clears the pending deadline so showSplashAd can post one that fits the ad.
			mainHandler.removeCallbacksAndMessages(null);
			showSplashAd();
		} else {
			pendingSplashAdEvent = event;
			reportAdShowStatus(event.getUniqid(), 3, event.getWelcome_session_id());
			hasSplashAdEvent = true;
		}
	}

	@Override
	protected String getPageCode() {
		return "wkr26";
	}

	@Override
	protected boolean isFullScreen() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return false;
	}

	@Override
	protected int getBackgroundColorRes() {
		return R.color.transparent;
	}

	@Override
	protected boolean isTransparentStatusBar() {
		return true;
	}

	/**
	 * Sets up the page: new session id, layout, redirect handler and launch flags, then records
	 * install state. A duplicate launcher entry is closed; otherwise consent is asked for, or init
	 * starts at once when it was already given.
	 */
	@Override
	protected void initContent() {
		WKRApplication.get().isInBackground = false;
		try {
			welcomeSessionId = UUID.randomUUID().toString();
		} catch (Exception e) {
			// do nothing
		}
		reportSplashStep(0, "进入开屏");
		DeepLinkHelper.handleIntent(this, getIntent());

		enteredMain = false;
		fromDataIntent = getIntent().getBooleanExtra("wkwnreader.intent.extra.data", false);
		setContentView(R.layout.activity_welcome);
		initView();
		ClickUtils.init(this);

		// Redirect sent by onPermissionsGranted. With an account it goes through enterHome and the
		// ad path; without one it drops pending deadlines and enters main directly, at once when
		// connected or on the next loop pass otherwise.
		startHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg != null) {
					switch (msg.what) {
						case HANDLER_BOOK_SETTING_REDIRECT: {
							if (isPrivacyAgreed()) {
								reportSelfDefineEvent("wkr27010449");
							}

							if (User.get().hasAccount()) {
								enterHome(true);
							} else {
								LogUtil.force("fhpfhp","1. 移除 stepIntoRunnable");
								mainHandler.removeCallbacksAndMessages(null);
								if (NetworkUtil.isConnected()) {
									enterMainRunnable.run();
								} else {
									mainHandler.postDelayed(enterMainRunnable, 0);
								}
							}
							break;
						}
						default:
							break;
					}
				}
				return false;
			}
		});

		if (getIntent() != null) {
			homeKeyFlag = getIntent().getBooleanExtra("wkwnreader.intent.extra.HOME_KEY_FLAG", false);
			fromBack = getIntent().getBooleanExtra("wkwnreader.intent.extra.FROM_APPLICATION", false);

			onePxFlag = getIntent().getBooleanExtra("wkwnreader.intent.extra.ONE_PX_FLAG", false);
			localPushExtInfo = (LocalPushDataBean.ExtInfoData)getIntent().getSerializableExtra("local_push_ext");
		}

		// Install and update times fall back to PackageManager when the stored values are not
		// positive. A first install is one where both times match and the first-run preference is
		// still set. An exception leaves the new-install flags as they were.
		try {
			long installTime = WKRApplication.get().getFirstInstallTime();
			long updateTime = WKRApplication.get().getLastUpdateTime();
			if (installTime <= 0 || updateTime <= 0) {
				PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				installTime = packageInfo.firstInstallTime;
				updateTime = packageInfo.lastUpdateTime;
			}
			PrefConfig.setFirstInstallTime(installTime);
			// 用户从来没有使用过，标记为全新安装
			if (installTime == updateTime
					&& ReaderPrefs.isFirstRunningApp(getApplicationContext())) {
				WKRApplication.get().setNewInstall(true);
				PrefConfig.setNewInstall(1);
			} else {
				PrefConfig.setNewInstall(0);
				WKRApplication.get().setNewInstall(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Cleared right after the check, so only the first launch can count as a new install.
		ReaderPrefs.setFirstRunningApp(getApplicationContext(), false);

		if (!WKRApplication.get().isUpgradeHandled()) {
			WKRApplication.get().setUpgradeHandled(true);
		}

		// Not being the task root means another activity already sits below in this task, so a
		// launcher MAIN entry after the permission flow closes with closeType 2.
		if (!isTaskRoot()) {
			final Intent intent = getIntent();
			if (intent != null) {
				final String action = intent.getAction();
				if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
					if (hasAgreedPolicy()) {
						closeType = 2;
						finish();
						return;
					}
				}
			}
		}
		WKRApplication.get().setWelcomeShowing(true);
		readSkipAdFlag();

		// Until consent is stored, nothing else starts; the dialog's agree button calls
		// startAppInit.
		if (!WKRApplication.isPolicyAgreed()) {
			showPrivacyDialog();
		} else {
			startAppInit();
		}
	}

	/**
	 * Runs after consent. It marks the page as agreed, reports permission status and starts SDKs
	 * and push. Phone-state permission enables IMEI reading. If the permission flow never finished
	 * and a permission is missing, it shows the policy overlay, counts the request and asks with
	 * request code 1; otherwise it goes to onPermissionsGranted.
	 */
	private void startAppInit() {
		privacyAgreed = true;
		reportPermissionStatus();
		reportSplashStep(30, "同意隐私协议");
		WKRApplication.get().onPrivacyAgreed();
		WKRApplication.get().initSdk();
		WKRApplication.get().initPush();
        PushAgent.getInstance(this).onAppStart();
		if (hasPermission(requiredPermissions[1])) {
			WKDataConfig.setAlwaysGetImei(true);
		}
		if (!hasAgreedPolicy()) {
			if (hasAllPermissions()) {
				onPermissionsGranted();
			} else {
				WKRApplication.get().welcomeSkipped = true;
				if (permissionPolicyView != null) {
					permissionPolicyView.setShowDelay(0L);
					permissionPolicyView.show();
				}
				LogUtil.debug("permission", "welcome activity setRequestPhonePermissionCount");
				ReaderPrefs.setRequestPermissionCount(ReaderPrefs.getRequestPermissionCount() + 1);
				ReaderPrefs.setRequestPermissionTime(System.currentTimeMillis());
				requestRuntimePermissions(requiredPermissions, 1);
			}
		} else {
			onPermissionsGranted();
		}
	}

	private void initView() {
		permissionPolicyView = (PolicyViewLayout) findViewById(R.id.permission_policy_view);
		splashImageView = (WKImageView) findViewById(R.id.iv_launch);
		adInfoLayout = (LinearLayout) findViewById(R.id.ll_ad_info);
		adContainer = (ViewGroup) findViewById(R.id.ad_container);
		adLogoView = (ImageView) findViewById(R.id.iv_ad_logo);
		adInfoText = (TextView) findViewById(R.id.tv_ad_info);
		skipView = (SkipView) findViewById(R.id.welcome_skip_view);
		internetDescription = (TextView) findViewById(R.id.internet_description);
		versionText = (TextView) findViewById(R.id.version);
		splashImageView.setShowSplashAd(true);
	}

	/**
	 * Early splash request made while permissions are being granted: events from another session
	 * are dropped, and the request runs only when this is not the first open, none was sent yet
	 * and ads are not skipped. startTime is reset and isFromPermission is 1.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleStartDownLoadAdEvent(StartDownLoadAdEvent event) {
		if (event.getWelcome_session_id() != null && event.getWelcome_session_id().length() > 0
				&& welcomeSessionId != null && welcomeSessionId.length() > 0) {
			if (!event.getWelcome_session_id().equals(welcomeSessionId)) {
				reportSplashStep(34, "非当前开屏session");
				return;
			}
		}
		reportSplashStep(24, "有用户准备优先请求广告接口");
		if (!ReaderSettings.getInstance().isFirstOpen() && !hasCheckSplash && skipAdFlag != 1) {
			hasCheckSplash = true;
			LogUtil.info("权限授权请求广告。。。");
			startTime = System.currentTimeMillis();
			reportSplashStep(7, "请求广告接口");
			requestSplashAd(1, delayTime);
		}
	}

	/**
	 * Returns true after finishing the page when it was opened with the data flag and MainActivity
	 * already exists; the caller's code becomes closeType. The report is sent only after consent.
	 * Otherwise returns false and changes nothing.
	 */
	private boolean finishIfNotJumping(int closeType) {
		boolean isNotJumping = fromDataIntent && WKRApplication.get().isMainActivityCreated();
		if (isNotJumping) {
			this.closeType = closeType;
			finish();
			if (isPrivacyAgreed()) {
				try {
					JSONObject ext = new JSONObject();
					ext.put("isnot_jump", fromDataIntent ? 1 : 0);
					ext.put("close_type", this.closeType);
					ext.put("local_push_ext", localPushExtInfo != null ? 1 : 0);

					StatManager.get().onCustomEvent(null, null, null, "wkr27010515", -1, null,
							System.currentTimeMillis(), ext);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return true;
		}

		return false;
	}

	/**
	 * Installing an update closes this page with closeType 9.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleInstallUpdateEvent(InstallUpdateEvent event) {
		closeType = 9;
		reportSplashStep(11, "安装更新退出");
		finish();
	}

	/**
	 * Nulling the handler also stops onPermissionsGranted from sending the redirect later.
	 */
	private void cancelMainHandler() {
		if (startHandler != null) {
			startHandler.removeCallbacksAndMessages(null);
			startHandler = null;
		}
	}

	/**
	 * Reads the stored flag that marks the launcher permission request as done; it is set in
	 * onPermissionsGranted and in onRequestPermissionsResult.
	 */
	private boolean hasAgreedPolicy() {
		return ReaderPrefs.isLauncherRequestPermission();
	}

	/**
	 * Builds a device report with 0/1 storage and phone permission states and new_install2, which
	 * is 1 only when the app has not launched before; failures while filling or sending are
	 * printed and skipped.
	 */
	private void reportPermissionStatus() {
		JSONObject jsonObject = buildDeviceInfo();
		try {
			if (jsonObject == null) {
				jsonObject = new JSONObject();
			}
			boolean hasStoragePermission = hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (hasStoragePermission) {
				jsonObject.put("permission_storage_status", 1);
			} else {
				jsonObject.put("permission_storage_status", 0);
			}
			boolean hasPhonePermission = hasPermission(Manifest.permission.READ_PHONE_STATE);
			if (hasPhonePermission) {
				jsonObject.put("permission_phone_status", 1);
			} else {
				jsonObject.put("permission_phone_status", 0);
			}
			if (AppDataManager.hasLaunchedBefore()) {
				jsonObject.put("new_install2", 0);
			} else {
				jsonObject.put("new_install2", 1);
			}
			jsonObject.put("welcome_session_id", welcomeSessionId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			StatManager.get().onCustomEvent(getExtSourceId(), getPageCode(), null,
					"wkr2701064", -1, null, System.currentTimeMillis(),
					jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds the time since app start when that start time is positive, plus permission and
	 * new-install flags, under the given item code.
	 */
	public void reportSelfDefineEvent(final String item_cd) {
		LogUtil.debug("opt", "reportSelfDefineEvent, itemCode:" + item_cd);
		try {
			JSONObject ext = new JSONObject();

			long duration = 0;
			if (WKRApplication.get().getAppStartTime() > 0) {
				duration = System.currentTimeMillis() - WKRApplication.get().getAppStartTime();
				ext.put("duration", duration);
			}
			if (permissionGranted) {
				ext.put("granted", 1);
			} else {
				ext.put("granted", 0);
			}
			ext.put("new_install", WKRApplication.get().isNewInstall() ? 1 : 0);

			StatManager.get().onCustomEvent(null, null, null, item_cd, -1, null,
					System.currentTimeMillis(), ext);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same fields as reportSelfDefineEvent plus the reason given for the system key.
	 */
	public void reportSystemKeyEvent(final String item_cd, String reason) {
		LogUtil.debug("opt", "reportSystemKeyEvent, itemCode:" + item_cd);
		try {
			JSONObject ext = new JSONObject();

			long duration = 0;
			if (WKRApplication.get().getAppStartTime() > 0) {
				duration = System.currentTimeMillis() - WKRApplication.get().getAppStartTime();
				ext.put("duration", duration);
			}

			ext.put("reason", reason);
			ext.put("new_install", WKRApplication.get().isNewInstall() ? 1 : 0);
			if (permissionGranted) {
				ext.put("granted", 1);
			} else {
				ext.put("granted", 0);
			}
			StatManager.get().onCustomEvent(null, null, null, item_cd, -1, null,
					System.currentTimeMillis(), ext);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * System key events are reported only after consent.
	 */
	@Override
	protected void onSystemKeyEvent(String flag) {
		if (isPrivacyAgreed()) {
			LogUtil.debug("opt", "reportSystemKeyEvent,reason:" + flag);
			reportSystemKeyEvent("wkr27010448", flag);
		}
	}

	private void reportPermissionEvent(String item_cd) {
		try {
			JSONObject jsonObject = buildDeviceInfo();
			StatManager.get().onCustomEvent(getExtSourceId(), getPageCode(), null, item_cd,
					-1, null, System.currentTimeMillis(), jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each device id is added only when non-empty, with its getter called once to check and once
	 * to store; duration is added only when app start time is positive.
	 */
	private JSONObject buildDeviceInfo() {
		JSONObject ext = buildBaseJson();
		try {
			if (!StringUtil.isEmpty(DeviceIdUtil.getAndroidId(this))) {
				ext.put("androidid", DeviceIdUtil.getAndroidId(this));
			}
			if (!StringUtil.isEmpty(DeviceIdUtil.getDeviceIdV1(this))) {
				ext.put("deviceid_v1", DeviceIdUtil.getDeviceIdV1(this));
			}
			if (!StringUtil.isEmpty(DeviceIdUtil.getDeviceIdV2(this))) {
				ext.put("deviceid_v2", DeviceIdUtil.getDeviceIdV2(this));
			}
			if (!StringUtil.isEmpty(DeviceIdUtil.getImei(this))) {
				ext.put("imei", DeviceIdUtil.getImei(this));
			}
			if (!StringUtil.isEmpty(DeviceIdUtil.getImei1(this))) {
				ext.put("imei1", DeviceIdUtil.getImei1(this));
			}
			if (!StringUtil.isEmpty(DeviceIdUtil.getImei2(this))) {
				ext.put("imei2", DeviceIdUtil.getImei2(this));
			}
			if (WKRApplication.get().getAppStartTime() > 0) {
				long duration = System.currentTimeMillis() - WKRApplication.get().getAppStartTime();
				ext.put("duration", duration);
			}

			ext.put("new_install", WKRApplication.get().isNewInstall() ? 1 : 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ext;
	}

	/**
	 * Plain steps carry no slot id, qid or act type; they go to reportSplashPathEvent with -1.
	 */
	private void reportSplashStep(int methodType, String msg) {
		reportSdkSplashStep(methodType, msg, "", "");
	}

	private void reportSdkSplashStep(int methodType, String msg, String slot_id, String qid) {
		reportSplashPathEvent(methodType, msg, slot_id, qid, -1);
	}

	/**
	 * Sends one wx_splash_path_event. Method types 1, 2 and 8 (finish, destroy and the timeout
	 * end) add closeType and enterMainCode. Ad details are added when a server ad is current. The
	 * event is sent even before consent, with can_report 0, and any Throwable is swallowed.
	 */
	private void reportSplashPathEvent(int methodType, String msg, String slot_id, String qid, int splashActType) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("welcome_session_id", welcomeSessionId);
			jsonObject.put("method_type", methodType);
			jsonObject.put("msg", msg);
			jsonObject.put("duration", System.currentTimeMillis() - createTime);

			if (methodType == 1 || methodType == 2 || methodType == 8) {
				jsonObject.put("close_type", closeType);
				jsonObject.put("enterMainCode", enterMainCode);
				LogUtil.force("LiamSDK",
						"method:" + methodType + " ==> 触发方法: " + msg + " EnterMainPageCode:" + enterMainCode + " closeType: " + closeType + " 耗时：" + (System.currentTimeMillis() - createTime));
			} else {
				LogUtil.force("LiamSDK",
						"method:" + methodType + " ==> 触发方法: " + msg + " 耗时：" + (System.currentTimeMillis() - createTime));
			}

			jsonObject.put("isSDKEnable", ReaderPrefs.getEnableSplashSdk());
			jsonObject.put("slotid", TextUtils.isEmpty(slot_id) ? "" : slot_id);
			jsonObject.put("qid", TextUtils.isEmpty(qid) ? "" : qid);
			jsonObject.put("splash_act_type", splashActType);
			jsonObject.put("skip_ad_flag", skipAdFlag);
			if (currentAd != null) {
				jsonObject.put("uniqid", currentAd.getUniqid());
				jsonObject.put("adPageType", 2);

				jsonObject.put("spend_time", System.currentTimeMillis() - startTime);
				jsonObject.put("isCacheAd", currentAd.isCacheAd() ? 1 : 0);
				jsonObject.put("isUsePreCacheImg", currentAd.isUsePreCacheImg() ? 1 : 0);
			}

			if (onePxFlag) {
				jsonObject.put("one_px", 1);
			} else {
				jsonObject.put("one_px", 0);
			}

			jsonObject.put("network", NetworkTypeUtil.getNetworkType(WKRApplication.get()));

			jsonObject.put("can_report", isPrivacyAgreed() ? 1 : 0);
			EventReporter.get().reportEvent("wx_splash_path_event", jsonObject);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * createTime and the welcome-created flag are set before super.onCreate. An invalid launch
	 * finishes with closeType 1, but the external source id is still stored afterwards.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		createTime = System.currentTimeMillis();
		WKRApplication.get().setWelcomeCreated(true);

		super.onCreate(savedInstanceState);
		AntiMain.isForeground = true;
		WKRApplication.get().setHotStart(false);
		LogUtil.d("LiamSDK", "onCreate");
		if (!WKRApplication.get().isLaunchValid()) {
			WKRApplication.get().reportStepFailure("wkr2701094", 56, "");
			closeType = 1;
			finish();
		}
		ClientIdProvider.get().setExtSourceId(getExtSourceId());
	}

	/**
	 * Shows the consent dialog unless the page is going away. Cancel opens the warm-tips dialog;
	 * agree stores both consents, turns off the prompt and starts init.
	 */
	private void showPrivacyDialog() {
		if (isFinishing() || isDestroyed()) {
			return;
		}

		reportSplashStep(6, "显示用户隐私");
		UserPrivacyDialog dialog = new UserPrivacyDialog(this);
		dialog.setListener(new UserPrivacyDialog.PrivacyDialogListener() {
			@Override
			public void onTabSelected(int posId) {

			}

			@Override
			public void onCancelClick(String empty) {
				privacyDialog.dismiss();
				showWarmTipsDialog();
			}

			@Override
			public void onAgreeClick(String empty) {
				if (privacyDialog.isShowing()) {
					privacyDialog.dismiss();
				}

				PrefConfig.setHasAgreeProvancy(true);
				PrefConfig.setHasAgreeServiceProvancy(true);
				PrefConfig.setNeedShowProvancy(false);
				startAppInit();
			}
		});
		privacyDialog = dialog;
		if (!dialog.isShowing()) {
			privacyDialog.show();
		}
	}

	/**
	 * Second chance after a refusal: any open tips dialog is replaced, agree acts like the privacy
	 * agree, disagree closes the page; exceptions are swallowed.
	 */
	private void showWarmTipsDialog() {
		if (isFinishing() || isDestroyed()) {
			return;
		}
		try {
			if (warmTipsDialog != null && warmTipsDialog.isShowing()) {
				warmTipsDialog.dismiss();
			}
			WarmTipsDialog tmp = new WarmTipsDialog(this);
			tmp.setTitle("温馨提示");
			tmp.setListener(new WarmTipsDialog.Listener() {
				@Override
				public void onAgreeClick(DialogInterface dlg) {
					if (warmTipsDialog != null && warmTipsDialog.isShowing()) {
						warmTipsDialog.dismiss();
					}

					if (privacyDialog.isShowing()) {
						privacyDialog.dismiss();
					}
					PrefConfig.setHasAgreeProvancy(true);
					PrefConfig.setHasAgreeServiceProvancy(true);
					PrefConfig.setNeedShowProvancy(false);
					startAppInit();
				}

				@Override
				public void onDisagreeClick(DialogInterface dlg) {
					if (warmTipsDialog != null && warmTipsDialog.isShowing()) {
						warmTipsDialog.dismiss();
					}
					finish();
				}
			});
			warmTipsDialog = tmp;
			tmp.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Loads the SDK splash ad into adContainer under its own timeout. The stored request timeout
	 * loses 1000 ms when above 1000 and becomes 1000 when negative: 5000 becomes 4000, -1 becomes
	 * 1000, 800 stays 800. When the timer ends main is entered with code 15; the callbacks below
	 * otherwise decide the exit.
	 */
	private void loadSdkSplashAd(final String slot_id) {
		cancelSplashTimer();
		long splashAdTimeout = ReaderPrefs.getSplashRequestTimeout();

		if (splashAdTimeout > 1000) {
			splashAdTimeout -= 1000;
		} else if (splashAdTimeout < 0) {
			splashAdTimeout = 1000;
		}
		Log.e("开屏超时", "splashAdTimeout=" + splashAdTimeout);

		splashTimer = new CountDownTimer(splashAdTimeout, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				reportSdkSplashStep(36, "广告自定义超时时间触发，跳转MainActivity", slot_id,"");
				scheduleEnterMain(15, false, false);
			}
		};
		splashTimer.start();

		sdkSplashEnabled = true;
		sdkAdLoadTimedOut = false;
		adClicked = false;

		// Drops the pending deadline so only the SDK timer and callbacks drive leaving.
		mainHandler.removeCallbacksAndMessages(null);

		reportSdkSplashStep(17, "开始请求SDK广告，slotId:" + slot_id, slot_id,"");

		User.UserAccount user = User.get().getAccount();

		// create splash ad slot
		AdSlot splash_ad_slot = new AdSlot.Builder()
				.setSlotId(slot_id)
				.setUserID(user != null ? user.id : "")
				.setAbTypeStatus(ReaderPrefs.getSceneFirstValue("key_ad_screen_3"))
				.setDedupKey(ClickUtils.getDedupKey())
				.setAdCount(1)
				.build();

		LianWxAd.loadRenderSplashAd(this, adContainer, splash_ad_slot, new AdSplashListener() {
			@Override
			public void onAdLoadSuccess(View view, final String qid) {
				// A load finishing after the page closed is reported, and the handler is still
				// cleared below.
				if (isFinishing() || isDestroyed()) {
					reportSdkSplashStep(32, "SDK onAdLoadSuccess but finish", slot_id, qid);
				}

				mainHandler.removeCallbacksAndMessages(null);
				sdkAdLoadTimedOut = false;

				reportSdkSplashStep(18, "SDK onAdLoadSuccess", slot_id, qid);
			}

			@Override
			public void onAdLoadFailed(String qid, final int errcode, final String msg) {
				// On failure after the timer is cancelled, a page already showing the ad stays;
				// otherwise the cached promotion is shown when both its URL and id exist, else
				// main is entered with code 14.
				cancelSplashTimer();
				if (isFinishing() || isDestroyed()) {
					reportSdkSplashStep(29, "SDK onAdLoadFailed2 errcode:" + errcode + " msg:" + msg, slot_id, qid);
					return;
				}

				mainHandler.removeCallbacksAndMessages(null);

				reportSdkSplashStep(19, "SDK onAdLoadFailed errcode:" + errcode + " msg:" + msg, slot_id, qid);
				if (adShown) {
					return;
				}
				if (StringUtil.isEmpty(LocalDataManager.get().getPromotionImageUrl()) || StringUtil.isEmpty(LocalDataManager.get().getPromotionId())) {
					scheduleEnterMain(14, false, false);
				} else {
					reportSdkAdFailed(LocalDataManager.get().getPromotionBean().getUniqid(), null,
							LocalDataManager.get().getPromotionId(), 2, LocalDataManager.get().getPromotionBean().getSource_data_type(), "NULL");
					showPromotionSplash();
				}
			}

			@Override
			public void onAdShow(String qid) {
				// Once shown, the ad's own close callback drives the exit, so the request timer is
				// cancelled.
				cancelSplashTimer();
				if (isFinishing() || isDestroyed()) {
					reportSdkSplashStep(35, "SDK onAdShow but finish", slot_id, qid);
					return;
				}

				adShown = true;
				ChargePresenter.get().requestVipInfo("", 0, 1);
				reportSdkSplashStep(20, "SDK onAdShow", slot_id, qid);
			}

			@Override
			public void onAdClick(View view) {
				adClicked = true;
				ReaderSettings.getInstance().setLastClickAd("");
				reportSdkSplashStep(21, "SDK onAdClick", slot_id, "");
			}

			@Override
			public void onAdClosed(int closeType) {
				reportSdkSplashStep(22, "SDK onAdClosed,closeType:" + closeType, slot_id, "");
				// After a click that left the page, onResume handles entry, so close does not
				// enter a second time.
				if (!sdkAdLoadTimedOut) {
					scheduleEnterMain(13, false, false);
				}
			}
		}).setAdTimeOut((int)ReaderSettings.getInstance().getSplashSdkDuration()).loadAds();
	}

	/**
	 * Marks permissions handled and runs app init, whose result code decides the next step. The
	 * redirect waits 5000 ms, or 3000 ms with a user token, minus the init time: token present and
	 * init taking 1200 ms gives 1800; 6000 ms without token gives 0. It is not sent when init
	 * returns 3 or -1. Result 2 or -2 enters home at once unless a splash image is showing.
	 */
	private void onPermissionsGranted() {
		permissionGranted = true;
		WKRApplication.get().setPermissionGrantTime(System.currentTimeMillis());
		// 记录权限已获取
		ReaderPrefs.setLauncherRequestPermission(true);
		long init_start_time = System.currentTimeMillis();
		int init = WKRApplication.get().initApp(welcomeSessionId);
		reportSplashStep(31, "授权成功");
		long init_finish_time = System.currentTimeMillis();
		long duration = 5000;
		if (User.get() != null && !TextUtils.isEmpty(User.get().getToken())) {
			duration = 3 * 1000;
		}
		// If the clock did not move forward the full wait is kept.
		if (init_finish_time > init_start_time) {
			if ((init_finish_time - init_start_time) < duration) {
				duration = duration - (init_finish_time - init_start_time);
			} else {
				// 等待时间已被初始化耗尽，将时间设置为0
				duration = 0;
			}
		}
		LogUtil.debug("opt","delayduration:" + duration);
		if (startHandler != null && 3 != init && -1 != init) {
			startHandler.sendEmptyMessageDelayed(HANDLER_BOOK_SETTING_REDIRECT, duration);
		}

		WKRApplication.get().reportInitProgress("wkr2701093", 62, "", true,
				welcomeSessionId);

		if (2 == init) { // 已初始化成功
			cancelMainHandler();
			if (splashImageView.getVisibility() != View.VISIBLE) {
				enterHome(true);
			}
		} else if (-1 == init) { // 初始化失败
			versionText.setTextColor(getResources().getColor(R.color.red_main));
			versionText.setText(R.string.init_work_directory_failed);
			internetDescription.setVisibility(View.GONE);
		} else if (-2 == init) {
			versionText.setTextColor(getResources().getColor(R.color.red_main));
			versionText.setVisibility(View.GONE);
			internetDescription.setVisibility(View.VISIBLE);
			cancelMainHandler();
			if (splashImageView.getVisibility() != View.VISIBLE) {
				enterHome(true);
			}
		}
	}

	/**
	 * Marks the permission flow done whatever the user chose, and with request code 1 goes on
	 * through onPermissionsGranted even when permissions were denied. It then hides the overlay
	 * and reports grant or denial for each permission, plus an all-granted event when nothing is
	 * denied.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// 记录权限已处理
		ReaderPrefs.setLauncherRequestPermission(true);
		if (requestCode == 1) {
			onPermissionsGranted();
			try {
				if (permissionPolicyView != null) {
					permissionPolicyView.setShowDelay(0L);
					permissionPolicyView.dismiss();
				}
				if (ContextCompat.checkSelfPermission(this, requiredPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
					reportPermissionEvent("wkr2701066");
				} else {
					reportPermissionEvent("wkr2701073");
				}
				if (ContextCompat.checkSelfPermission(this, requiredPermissions[1]) != PackageManager.PERMISSION_GRANTED) {
					reportPermissionEvent("wkr2701069");
				} else {
					reportPermissionEvent("wkr2701074");
					WKDataConfig.setAlwaysGetImei(true);
				}
				String[] denyArray = getDeniedPermissions(requiredPermissions);
				if (denyArray == null || denyArray.length <= 0) {
					reportPermissionEvent("wkr2701065");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * isSuccess is a status code that marks which stage of ad handling was reached, not a boolean;
	 * spend_time is measured from startTime.
	 */
	public void reportAdShowStatus(String uniqid, int isSuccess, String sessionId) {
		LogUtil.e("广告展示分布状态: "+uniqid+" isSuccess: "+isSuccess+" sessionId: "+sessionId);

		try {
			JSONObject data = new JSONObject();
			data.put("uniqid", TextUtils.isEmpty(uniqid) ? "" : uniqid);
			data.put("welcome_session_id", TextUtils.isEmpty(sessionId) ? "" : sessionId);
			data.put("adPageType", 2);
			data.put("isSuccess", isSuccess);
			data.put("spend_time", System.currentTimeMillis() - startTime);
			if (currentAd != null) {
				data.put("isCacheAd", currentAd.isCacheAd() ? 1 : 0);
				data.put("isUsePreCacheImg", currentAd.isUsePreCacheImg() ? 1 : 0);
			}
			StatManager.get().onCustomEvent(null, getPageCode(), null,
					"wkr27010363", -1, null, System.currentTimeMillis(), data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Callers pass failCode 0 for an image load failure, 1 for a timeout and 2 when the promotion
	 * replaces a missing or failed ad.
	 */
	private void reportSdkAdFailed(String uniqid, String id, String showDefId, int failCode, int sourceDataType, String msg) {
		try {
			JSONObject jsonObject = buildBaseJson();
			jsonObject.put("uniqid", uniqid);
			jsonObject.put("id", id);
			jsonObject.put("showDefId", showDefId);
			jsonObject.put("failCode", failCode);
			jsonObject.put("source_data_type", sourceDataType);
			jsonObject.put("msg", msg);
			jsonObject.put("welcome_session_id", welcomeSessionId);
			StatManager.get().onCustomEvent(getExtSourceId(), getPageCode(), null, "wkr27010153", getBookId(), query(),
					System.currentTimeMillis(), jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void reportAdLoadFailed(String uniqid, String id, int failCode, int sourceDataType, String msg) {
		try {
			JSONObject jsonObject = buildBaseJson();
			jsonObject.put("uniqid", uniqid);
			jsonObject.put("id", id);
			jsonObject.put("failCode", failCode);
			jsonObject.put("source_data_type", sourceDataType);
			jsonObject.put("msg", msg);
			jsonObject.put("welcome_session_id", welcomeSessionId);
			StatManager.get().onCustomEvent(getExtSourceId(), getPageCode(), null, "wkr27010152", getBookId(), query(),
					System.currentTimeMillis(), jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing without a current ad; loadingads_result 1 marks a load still unfinished, while
	 * the render success path sends 0 under the same item code.
	 */
	private void reportAdLoading() {
		if (currentAd == null) {
			return;
		}
		try {
			JSONObject jsonObject = buildBaseJson();
			jsonObject.put("slotid", currentAd.getSlot_id());
			jsonObject.put("uniqid", currentAd.getUniqid());
			jsonObject.put("id", currentAd.getAd_id());
			jsonObject.put("source_data_type", currentAd.getSource_data_type());
			jsonObject.put("loadingads_result", 1);
			jsonObject.put("qid", currentAd.getQid());
			jsonObject.put("sid", currentAd.getSid());
			jsonObject.put("isCacheAd", currentAd.isCacheAd() ? 1 : 0);
			jsonObject.put("welcome_session_id", welcomeSessionId);
			jsonObject.put("spend_time", System.currentTimeMillis() - startTime);
			StatManager.get().onCustomEvent(getExtSourceId(), getPageCode(), null,
					"wkr27010134", -1, null, System.currentTimeMillis(), jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the cached promotion image. currentAd and adLoading are cleared first, so clicks and
	 * the timeout treat the screen as a promotion. The image bypasses memory and disk cache. On
	 * load failure it reports and enters main with code 1; on success it records the show and runs
	 * either the skip countdown or a fixed timeout.
	 */
	private void showPromotionSplash() {
		reportSplashStep(5, "展示推书活动");
		currentAd = null;
		adLoading = false;
		if (isDestroyed()) {
			return;
		}
		splashImageView.setOnClickListener(this);
		skipView.setOnClickListener(this);
		splashImageView.setVisibility(View.VISIBLE);
		adInfoLayout.setVisibility(View.GONE);
		Glide.with(this).load(LocalDataManager.get().getPromotionImageUrl())
				.animate(new FadeInAnimationFactory(300))
				.skipMemoryCache(true)
				.diskCacheStrategy(DiskCacheStrategy.NONE).listener(new RequestListener<String, GlideDrawable>() {
			@Override
			public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
				SplashRespBean splashRespBean = LocalDataManager.get().getPromotionBean();
				if (splashRespBean != null) {
					if (!StringUtil.isEmpty(splashRespBean.getUniqid())) {
						reportAdLoadFailed(splashRespBean.getUniqid(), splashRespBean.getAc_id(), 0,
								splashRespBean.getSource_data_type(), e == null ? "Null" : e.getMessage());
					}
				}
				if (finishIfNotJumping(11)) {
					return false;
				}
				// scheduleEnterMain with no delay runs the timeout at once; the following finish
				// closes this page in any case.
				scheduleEnterMain(1,false,false);
				finish();
				return false;
			}

			@Override
			public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
				// 成功，记录展示时间
				ReaderSettings.getInstance().setSplashLastShowTime(System.currentTimeMillis());
				SplashRespBean splashRespBean = LocalDataManager.get().getPromotionBean();
				if (splashRespBean != null) {
					// Exposure is reported only for promotions that have an item code or a
					// positive book id.
					if (!TextUtils.isEmpty(splashRespBean.getItemcode()) || splashRespBean.getBookid() > 0) {
						try {
							JSONObject jsonObject = buildBaseJson();
							jsonObject.put("uniqid", splashRespBean.getUniqid());
							jsonObject.put("id", splashRespBean.getAc_id());
							jsonObject.put("source_data_type", splashRespBean.getSource_data_type());
							jsonObject.put("expose_num", splashRespBean.getExpose_num() + 1);
							jsonObject.put("sid", splashRespBean.getSid());
							jsonObject.put("qid", splashRespBean.getQid());
							jsonObject.put("cpack", splashRespBean.getCpack_uni_rec_id());
							jsonObject.put("upack", splashRespBean.getUpack_rec_id());

							StatManager.get().onShowEvent(getExtSourceId(), getPageCode(), "wkr2601", splashRespBean.getItemcode(), -1,
									query(), System.currentTimeMillis(), splashRespBean.getBookid(), jsonObject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				/* vip广告立即请求vip接口更新数据 */
				String type = LocalDataManager.get().getVipType();
				if (!TextUtils.isEmpty(type)) {
					ChargePresenter.get().requestVipInfo(type, 0, 0);
				}
				// A skippable promotion ends through skipListener; otherwise the deadline fires
				// after the promotion duration with code 10.
				if (LocalDataManager.get().isPromotionCanSkip()) {
					skipView.setVisibility(View.VISIBLE);
					skipView.setSkipListener(skipListener);
					skipView.start(LocalDataManager.get().getPromotionDuration());
				} else {
					skipView.setVisibility(View.GONE);
					enterMainCode = 10;
					mainHandler.postDelayed(timeoutRunnable, LocalDataManager.get().getPromotionDuration());
				}

				LocalDataManager.get().onPromotionShown();

				return false;
			}
		}).into(splashImageView);
	}

	/**
	 * Pauses the countdown while the download dialog is open: the skip view pauses itself,
	 * otherwise all deadlines are dropped and the shown time is added up. An ad shown at 1000 ms
	 * and paused at 3500 ms adds 2500.
	 */
	private void pauseSplashCountdown() {
		if (skipView.getVisibility() == View.VISIBLE) {
			skipView.pause();
		} else {
			mainHandler.removeCallbacksAndMessages(null);
			long now = System.currentTimeMillis();
			if (now > adShowStartTime) {
				skipAddedTime += now - adShowStartTime;
			}
		}
	}

	/**
	 * Resumes after the dialog closes: the skip view resumes itself, otherwise the deadline is
	 * reposted for the unused part, for example 5000 minus 2500 gives 2500 ms; if nothing is left
	 * it runs on the next loop pass.
	 */
	private void resumeAdCountdown() {
		if (skipView.getVisibility() == View.VISIBLE) {
			skipView.resume();
		} else {
			if (skipAddedTime < currentAd.getDuration()) {
				LogUtil.debug("ad", "resumeAdxSplash,"
						+ "noSkipAddedTime:" + skipAddedTime
						+ " duration:" + currentAd.getDuration());
				mainHandler.postDelayed(timeoutRunnable, currentAd.getDuration() - skipAddedTime);
				adShowStartTime = System.currentTimeMillis();
			} else {
				mainHandler.post(timeoutRunnable);
			}
		}
	}

	/**
	 * Shows the server splash ad. It first computes how long the splash must still stay, and when
	 * the app does not wait for render it posts that as the deadline. It then loads the image,
	 * sets the ad label and countdown on success, and falls back to the promotion or to main on
	 * failure. Without a current ad main is entered with code 6.
	 */
	private void showSplashAd() {
		if (currentAd != null) {
			LocalDataManager.get().reportAdPrepare(currentAd.getUniqid(), currentAd.getAd_id(), 1, 1,
					currentAd.getSource(), currentAd.getQid(), currentAd.getSid(),
					currentAd.getSource_data_type(),
					welcomeSessionId, currentAd.getExpose_num(), 1,startTime);
			// The remaining stay is the splash duration minus the time since start, never
			// negative: 3000 ms with the ad arriving after 1200 ms gives 1800; after 3500 ms it
			// gives 0.
			long minTimeout = ReaderSettings.getInstance().getSplashDuration();
			long keepTime = System.currentTimeMillis() - startTime; //广告出现时间距离进入app的时间的差，如果这个时间很短，那么欢迎页要多停留一段时间
			if (keepTime > minTimeout) {
				keepTime = 0;
			} else {
				keepTime = minTimeout - keepTime;
			}
			if (currentAd != null && StringUtil.isEmpty(currentAd.getImgUrl())) {
				keepTime = 0; // 图片为空时立即进入主页面
			}
			if (!ReaderPrefs.isSplashWaitRender()) {
				mainHandler.postDelayed(timeoutRunnable, keepTime);
			}
			// With no time left and no wait for render the image is not loaded; the deadline
			// posted with delay 0 enters main.
			if (keepTime <= 0 && !ReaderPrefs.isSplashWaitRender()) {
				if (currentAd != null) {
					LocalDataManager.get().reportAdRender(currentAd, -3, 1,
							adRequestTime, -startTime, startTime, "TIME OUT", welcomeSessionId, 1);
				}
				return;
			}
			adLoading = true;
			adRendered = false;
			adRequestTime = System.currentTimeMillis();
			splashImageView.setVisibility(View.VISIBLE);
			reportSplashStep(9, "准备显示开屏广告");
			if (isDestroyed()) {
				return;
			}
			Glide.with(this).load(LocalDataManager.get().getSplashAdImageUrl())
					.skipMemoryCache(true).animate(new FadeInAnimationFactory(300))
					.diskCacheStrategy(DiskCacheStrategy.NONE).listener(new RequestListener<String, GlideDrawable>() {
				@Override
				public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
					String uniqid = "";
					if (currentAd != null) {
						uniqid = currentAd.getUniqid();
					}
					reportAdShowStatus(uniqid, 5, welcomeSessionId);
					// 展示失败，上报
					if (isFinishing() || !adLoading) {
						if (ReaderPrefs.isSplashWaitRender()) {
							scheduleEnterMain(5, false, false);
						}
						return false;
					}
					if (currentAd != null) {
						reportAdLoadFailed(currentAd.getUniqid(), currentAd.getAd_id(), 1,
								currentAd.getSource_data_type(), e == null ? "NULL" : e.getMessage());
						LocalDataManager.get().reportAdRender(currentAd, 7, 1,
								adRequestTime, startTime, startTime, e == null ? "NULL" : e.getMessage(), welcomeSessionId, 1);
					}
					LogUtil.force("fhpfhp","6. 移除 stepIntoRunnable");
					// Drops the deadline before falling back, so the promotion or main entry below
					// is the only exit.
					mainHandler.removeCallbacksAndMessages(null);
					splashImageView.setVisibility(View.GONE);
					if (StringUtil.isEmpty(LocalDataManager.get().getPromotionImageUrl()) || StringUtil.isEmpty(LocalDataManager.get().getPromotionId())) {
						// 如果缓存没有，则跳主页
						adLoading = false;
						scheduleEnterMain(5,false,false);
					} else {
						if (currentAd != null) {
							reportSdkAdFailed(currentAd.getUniqid(), currentAd.getAd_id(),
									LocalDataManager.get().getPromotionId(), 0, currentAd.getSource_data_type(),
									e == null ? "NULL": e.getMessage());
						}
						showPromotionSplash();
					}
					return false;
				}

				@Override
				public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
					if (isFinishing() || !adLoading) {
						String uniqid = "";
						if (currentAd != null) {
							uniqid = currentAd.getUniqid();
						}
						reportAdShowStatus(uniqid, 6, welcomeSessionId);
						if (ReaderPrefs.isSplashWaitRender()) {
							scheduleEnterMain(5, false, false);
						}
						return false;
					}
					adLoading = false;
					LogUtil.force("fhpfhp","7. 移除 stepIntoRunnable");
					// Drops the pre-render deadline; the ad duration below sets the real one.
					mainHandler.removeCallbacksAndMessages(null);
					if (currentAd == null) {
						splashImageView.setVisibility(View.GONE);
						if (StringUtil.isEmpty(LocalDataManager.get().getPromotionImageUrl()) || StringUtil.isEmpty(LocalDataManager.get().getPromotionId())) {
							// 如果缓存没有，则跳主页
							scheduleEnterMain(5, false, false);
						} else {
							reportSdkAdFailed(LocalDataManager.get().getPromotionBean().getUniqid(), null,
									LocalDataManager.get().getPromotionId(), 2, LocalDataManager.get().getPromotionBean().getSource_data_type(), "NULL");
							showPromotionSplash();
						}
						return false;
					}
					adRendered = true;
					LocalDataManager.get().reportAdRender(currentAd, 0, 1,
							adRequestTime, startTime, startTime, "SUCCESS", welcomeSessionId, 1);
					splashImageView.setOnClickListener(WelcomeActivity.this);
					skipView.setOnClickListener(WelcomeActivity.this);
					// The label uses the source icon when one exists, otherwise plain text with
					// the source name, and is hidden when the ad has no source.
					int sourceIcon = AdManager.getSourceIconRes(currentAd.getSource());
					if (sourceIcon == -1) {
						if (StringUtil.isEmpty(currentAd.getSource())) {
							adInfoLayout.setVisibility(View.GONE);
						} else {
							adInfoLayout.setVisibility(View.VISIBLE);
							adLogoView.setVisibility(View.GONE);
							String info = getResources().getString(AdvertStyleUtil.isPersonalAdvert() ?
			                       R.string.personal_advert
									: R.string.advert) + " - " + currentAd.getSource();
							adInfoText.setText(info);
						}
					} else {
						adInfoLayout.setVisibility(View.VISIBLE);
						adLogoView.setImageResource(sourceIcon);
						adInfoText.setText(
								getResources().getString(AdvertStyleUtil.isPersonalAdvert() ?
				                         R.string.personal_advert
										: R.string.advert));
					}
					/**
					 * 开屏页可跳过
					 */
					if (currentAd.isCan_skip()) {
						skipView.setVisibility(View.VISIBLE);
						skipView.setSkipListener(skipListener);
						skipView.start(currentAd.getDuration());
					} else {
						skipView.setVisibility(View.GONE);
						enterMainCode = 11;
						mainHandler.postDelayed(timeoutRunnable, currentAd.getDuration());
						adShowStartTime = System.currentTimeMillis();
					}
					// ADX 渲染成功，进行汇报
					currentAd.reportShow();
					currentAd.reportInView();
					try {
						JSONObject jsonObject = buildBaseJson();
						jsonObject.put("slotid", currentAd.getSlot_id());
						jsonObject.put("uniqid", currentAd.getUniqid());
						jsonObject.put("id", currentAd.getAd_id());
						jsonObject.put("source_data_type", currentAd.getSource_data_type());
						jsonObject.put("loadingads_result", 0);
						jsonObject.put("sid", currentAd.getSid());
						jsonObject.put("qid", currentAd.getQid());
						jsonObject.put("isCacheAd", currentAd.isCacheAd() ? 1 : 0);
						jsonObject.put("spend_time", System.currentTimeMillis() - startTime);
						StatManager.get().onCustomEvent(getExtSourceId(), getPageCode(), null,
								"wkr27010134", -1, query(), System.currentTimeMillis(), jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						JSONObject jsonObject = buildBaseJson();
						jsonObject.put("slotid", currentAd.getSlot_id());
						jsonObject.put("uniqid", currentAd.getUniqid());
						jsonObject.put("id", currentAd.getAd_id());
						jsonObject.put("expose_num", currentAd.getExpose_num() + 1);
						jsonObject.put("source_data_type", currentAd.getSource_data_type());

						jsonObject.put("sid", currentAd.getSid());
						jsonObject.put("qid", currentAd.getQid());
						jsonObject.put("isCacheAd", currentAd.isCacheAd() ? 1 : 0);
						jsonObject.put("isUsePreCacheImg", currentAd.isUsePreCacheImg() ? 1 : 0);
						jsonObject.put("spend_time", System.currentTimeMillis() - startTime);
						jsonObject.put("welcome_session_id", welcomeSessionId);
						StatManager.get().onShowEvent(getExtSourceId(), getPageCode(), "wkr2605", "wkr260501", -1,
								query(), System.currentTimeMillis(), -1, jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					/**
					 * vip广告立即请求vip接口更新数据
					 */
					ChargePresenter.get().requestVipInfo("", 0, 1);

					LocalDataManager.get().onAdShown(1, false);

					return false;
				}
			}).into(splashImageView);
			return;
		}
		// A random uniqid stands in for the missing ad in this status-7 report.
		reportAdShowStatus(UUID.randomUUID().toString(), 7, welcomeSessionId);
		scheduleEnterMain(6, false, false);
	}

	/**
	 * Cancels every pending redirect, deadline, timer and image load, and releases
	 * LocalDataManager before clearing the welcome flags.
	 */
	@Override
	protected void onDestroy() {
		LogUtil.force("fhpfhp","destroy");
		reportSplashStep(2, "开屏页面销毁");
		cancelMainHandler();
		skipAdFlag = 0;
		skipView.setSkipListener(null);
		mainHandler.removeCallbacksAndMessages(null);
		cancelSplashTimer();
		Glide.clear(splashImageView);
		LocalDataManager.get().release();
		WKRApplication.get().setWelcomeShowing(false);
		WKRApplication.get().setWelcomeCreated(false);
		super.onDestroy();
	}

	/**
	 * Coming back after an SDK ad click drops pending work and enters main with code 12.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (sdkAdLoadTimedOut && sdkSplashEnabled) {
			mainHandler.removeCallbacksAndMessages(null);
			scheduleEnterMain(12, false, false);
		}
	}

	/**
	 * Handles the promotion answer with the same tag rule as ad events but without a session
	 * check; before initialisation reaches state 2 it is stored for scheduleEnterMain.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleSplashLoadEvent(final SplashLoadEvent event) {
		if (hasSplashLoadEvent) {
			reportSplashStep(15, "收到推书活动展示通知-2");
		} else {
			reportSplashStep(15, "收到推书活动展示通知-1");
		}
		if (WKRApplication.get().getInitState() == 2) {
			// 已经初始化完成
			if (isFinishing() || !String.valueOf(startTime).equals(event.getTag())) {
				return;
			}
			LogUtil.force("fhpfhp","4. 移除 stepIntoRunnable");
			mainHandler.removeCallbacksAndMessages(null);
			showPromotionSplash();
		} else {
			pendingSplashLoadEvent = event;
			hasSplashLoadEvent = true;
		}
	}

	/**
	 * For the splash image, the touch points are first stored in the server ad. A loaded
	 * download-type ad with valid app info asks for confirmation and pauses the countdown; other
	 * loaded ads report the click and enter main with code 7. A promotion with a URL opens
	 * MainActivity directly on that URL. The skip view reports the skip and enters main with code
	 * 8.
	 */
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.iv_launch:
				if (currentAd != null) {
					Point startPoint = splashImageView.getPointUp();
					Point endPoint = splashImageView.getPointDown();
					AdInfoBean adInfoBean = new AdInfoBean(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());

					adInfoBean.setClickUpX(startPoint.x);
					adInfoBean.setClickUpY(startPoint.y);
					adInfoBean.setClickX(endPoint.x);
					adInfoBean.setClickY(endPoint.y);
					currentAd.injectAdInfoBean(adInfoBean);
				}
				// Clicks while the ad is still loading do nothing, nor do clicks on a promotion
				// without a URL.
				if (currentAd != null && !adLoading) {
					if (currentAd.isDownloadType() && currentAd.isValidAdAppInfo()) {
						AdDialog dialog = new AdDialog(this, currentAd);
						dialog.setNeedConfirm(true);
						dialog.setConfirmListener(new AdDialog.ConfirmListener() {
							@Override
							public void onConfirm(Dialog dialog, View view, WFADRespBean.DataBean.AdsBean adsBean) {
								reportAdClick(v);
								scheduleEnterMain(7,false,false);
								// Confirm reports the click and enters main, and the stat helper
								// records the confirmation.
								getAdStatHelper().onConfirm(2, currentAd);
							}
						});
						dialog.setCancelListener(new AdDialog.CancelListener() {
							@Override
							public void onCancel(Dialog dialog, View view, WFADRespBean.DataBean.AdsBean adsBean) {
								resumeAdCountdown();
							}
						});
						dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								resumeAdCountdown();
							}
						});
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								getAdStatHelper().onDismiss(2, currentAd);
							}
						});
						dialog.show();
						AdStatHelper helper = getAdStatHelper();
						helper.onShow(2, currentAd);
						pauseSplashCountdown();
					} else {
						reportAdClick(v);
						scheduleEnterMain(7, false, false);
					}
				} else if (!TextUtils.isEmpty(LocalDataManager.get().getPromotionUrl())) {
					// 推书
					skipView.stop();
					LogUtil.force("fhpfhp","3. 移除 stepIntoRunnable");
					mainHandler.removeCallbacksAndMessages(null);
					SplashRespBean promotionSpBean = LocalDataManager.get().getPromotionBean();
					if (promotionSpBean != null) {
						if (!TextUtils.isEmpty(promotionSpBean.getItemcode()) || promotionSpBean.getBookid() > 0) {
							try {
								JSONObject jsonObject = buildBaseJson();
								jsonObject.put("uniqid", promotionSpBean.getUniqid());
								jsonObject.put("id", promotionSpBean.getAc_id());
								jsonObject.put("source_data_type", promotionSpBean.getSource_data_type());
								jsonObject.put("expose_num", promotionSpBean.getExpose_num() + 1);

								jsonObject.put("cpack", promotionSpBean.getCpack_uni_rec_id());
								jsonObject.put("upack", promotionSpBean.getUpack_rec_id());
								StatManager.get().onClickEvent(getExtSourceId(), getPageCode(), "wkr2601", promotionSpBean.getItemcode(), -1,
										query(), System.currentTimeMillis(), promotionSpBean.getBookid(), jsonObject);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					WKRApplication.get().reportStepFailure("wkr2701094", 54, "3");
					StatManager.get().setLastBlock("wkr2601");
					enteredMain = true;
					ReaderSettings.getInstance().setLastClickAd("");
					EventTracker.get().setEntranceCode(StatCodes.WELCOME_PROMOTION.code, -1);
					Intent intent = new Intent(this, MainActivity.class);
					intent.putExtra("wkwnreader.intent.extra.URL", Uri.parse(LocalDataManager.get().getPromotionUrl()));
					intent.putExtra("wkwnreader.intent.extra.OUTSIDE", false);
					intent.putExtra("wkwnreader.intent.extra.ONE_PX_FLAG", onePxFlag);
					intent.putExtra("local_push_ext", localPushExtInfo);
					if (localPushExtInfo != null && getIntent() != null
							&& getIntent().getStringExtra("NTeRQWvye18AkPd6G") != null) {
						intent.putExtra("NTeRQWvye18AkPd6G",
								getIntent().getStringExtra("NTeRQWvye18AkPd6G"));
					}
					resetAppState();
					startActivity(intent);
					closeType = 3;
					finish();
				}
				break;
			case R.id.welcome_skip_view:
				try {
					JSONObject jsonObject = buildBaseJson();
					if (currentAd != null) {
						jsonObject.put("source_data_type", currentAd.getSource_data_type());
						jsonObject.put("uniqid", currentAd.getUniqid());
						jsonObject.put("id", currentAd.getAd_id());
						jsonObject.put("qid", currentAd.getQid());
						jsonObject.put("sid", currentAd.getSid());
						jsonObject.put("isCacheAd", currentAd.isCacheAd() ? 1 : 0);
					} else {
						SplashRespBean promotionSpBean = LocalDataManager.get().getPromotionBean();
						if (promotionSpBean != null && !StringUtil.isEmpty(promotionSpBean.getUniqid())) {
							jsonObject.put("source_data_type", promotionSpBean.getSource_data_type());
							jsonObject.put("uniqid", promotionSpBean.getUniqid());
							jsonObject.put("id", promotionSpBean.getAc_id());
							jsonObject.put("qid", promotionSpBean.getQid());
							jsonObject.put("sid", promotionSpBean.getSid());
						}
					}
					StatManager.get().onClickEvent(getExtSourceId(), getPageCode(), "wkr2605", "wkr260502", -1,
							query(), System.currentTimeMillis(), -1, jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				skipView.stop();
				LogUtil.force("fhpfhp","2. 移除 stepIntoRunnable");
				mainHandler.removeCallbacksAndMessages(null);
				scheduleEnterMain(8, false, false);
				break;
		}
	}

	/**
	 * Reports only for a visible view with a current ad, then posts the ad as a sticky event
	 * tagged "BookshelfFragment", so a subscriber that registers later still receives it.
	 */
	private void reportAdClick(View v) {
		if (v.getVisibility() == View.VISIBLE && currentAd != null) {
			ReaderSettings.getInstance().setLastClickAd("");
			// 汇报广告被点击
			try {
				JSONObject jsonObject = buildBaseJson();
				jsonObject.put("slotid", currentAd.getSlot_id());
				jsonObject.put("uniqid", currentAd.getUniqid());
				jsonObject.put("id", currentAd.getAd_id());
				jsonObject.put("source_data_type", currentAd.getSource_data_type());
				jsonObject.put("adConductType", AdReportUtil.getAdConductType(currentAd, false));
				jsonObject.put("expose_num", currentAd.getExpose_num() + 1);
				jsonObject.put("sid", currentAd.getSid());
				jsonObject.put("qid", currentAd.getQid());
				jsonObject.put("isCacheAd", currentAd.isCacheAd() ? 1 : 0);
				jsonObject.put("spend_time", (System.currentTimeMillis() - startTime));
				jsonObject.put("isUsePreCacheImg", currentAd.isUsePreCacheImg() ? 1 : 0);
				StatManager.get().onClickEvent(getExtSourceId(), getPageCode(), "wkr2605", "wkr260501", -1,
						query(), System.currentTimeMillis(), -1, jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			SplashAdStickyEvent event = new SplashAdStickyEvent();
			event.setAdsBean(currentAd);
			event.setFormType(0);
			event.setTag("BookshelfFragment");
			EventBus.getDefault().postSticky(event);
		}
	}

	/**
	 * Created on first use and tagged with this page's stat tag.
	 */
	private AdStatHelper getAdStatHelper() {
		if (adStatHelper == null) {
			adStatHelper = new AdStatHelper();
			adStatHelper.setPageTag(getStatPageTag());
		}
		return adStatHelper;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Back or home is consumed and only reported, so the splash cannot be left by key; the report
	 * after consent records the attempt.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			closeType = 8;
			reportSplashStep(3, "开屏点物理退出");
			if (isPrivacyAgreed()) {
				reportSelfDefineEvent("wkr27010447");
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Falls back to extsourceid from the decoded launch URI when the base value is empty and
	 * either permission flag is still false; any parse error leaves the base value.
	 */
	@Override
	public String getExtSourceId() {
		String extSourceId = super.getExtSourceId();
		try {
			if (TextUtils.isEmpty(extSourceId) && (!permissionDialogShown || !permissionResultHandled)
					&& null != getIntent()) {

				Uri startIntentUri = null;

				if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
					startIntentUri = getIntent().getData();
				} else if (getIntent().hasExtra("wkwnreader.intent.extra.URL")) {
					startIntentUri = getIntent().getParcelableExtra(
							"wkwnreader.intent.extra.URL");
				}

				// 尝试从当前Intent中解析EID
				if (null != startIntentUri) {

					Uri uri = Uri.parse(Uri.decode(startIntentUri.toString()));
					String eid = uri.getQueryParameter("extsourceid");
					if (!TextUtils.isEmpty(eid)) {
						extSourceId = eid;
					}
				}
			}
		} catch (Exception ex) {

		}
		return extSourceId;
	}

	/**
	 * Every close goes through here: the SDK flags are cleared so onResume and onPause stop
	 * acting, the finish step is reported, and an init state other than 3, -2 or 1 is also
	 * reported as step 56.
	 */
	@Override
	public void finish() {
		LogUtil.force("fhpfhp","finish");
		sdkAdLoadTimedOut = false;
		sdkSplashEnabled = false;
		adClicked = false;
		reportSplashStep(1, "开屏页面结束");
		super.finish();

		if (WKRApplication.get().getInitState() != 3
				&& WKRApplication.get().getInitState() != 3
				&& WKRApplication.get().getInitState() != -2
				&& WKRApplication.get().getInitState() != 1) {
			WKRApplication.get().reportStepFailure("wkr2701094", 56, "");
		}
	}

}
