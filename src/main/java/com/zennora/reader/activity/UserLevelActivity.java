/*
 * Shows the user level page: one RecyclerView, filled by LevelAdapter from level data that
 * ChargePresenter loads. The list holds level benefits, daily benefits, tasks and optional
 * recommended books. Requests go out through presenter singletons, and results come back to
 * @Subscribe methods on the main thread. Most actions end by reloading level data: claiming a
 * benefit, finishing a lottery, watching a video or returning from a task. handleUserLevelRequest
 * then refreshes the list and restarts the countdown ticker. needRefreshOnResume marks actions
 * that leave the page so onResume reloads on return.
 */
package com.zennora.reader.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.novel.reader.lian.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zennora.reader.adapter.LevelAdapter;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.LoginEntry;
import com.zennora.reader.config.User;
import com.zennora.reader.config.PrefConfig;
import com.zennora.reader.dao.BookShelfDao;
import com.zennora.reader.dao.ChapterDao;
import com.zennora.reader.database.model.BookDetailModel;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.dialog.GuideDialog;
import com.zennora.reader.dialog.LevelBenefitsDialog;
import com.zennora.reader.dialog.LevelRewardDialog;
import com.zennora.reader.dialog.LotteryDialogFragment;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.dialog.BalanceDialog;
import com.zennora.reader.event.AvatartModifyEvent;
import com.zennora.reader.event.BalanceChangedEvent;
import com.zennora.reader.event.LoginEvent;
import com.zennora.reader.event.LotteryCompleteEvent;
import com.zennora.reader.event.RefreshAdBannerEvent;
import com.zennora.reader.event.RewardVideoEndReportRespEvent;
import com.zennora.reader.event.VipStatusChangedEvent;
import com.zennora.reader.mvp.presenter.ChargePresenter;
import com.zennora.reader.mvp.presenter.BookCachePresenter;
import com.zennora.reader.mvp.presenter.BookShelfDataManager;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.GetCouponRespBean;
import com.zennora.reader.mvp.model.RespBean.LevelRecommendBookRespBean;
import com.zennora.reader.mvp.model.RespBean.RewardEndReportResp;
import com.zennora.reader.mvp.model.RespBean.SubmitPickupBookRespBean;
import com.zennora.reader.mvp.model.RespBean.UserLevelRespBean;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.VipUtil;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.UserUtils;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.AccountManager;
import com.zennora.reader.util.NetworkUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.ReadConfigUtil;
import com.zennora.reader.view.ExposureScrollListener;
import com.zennora.reader.view.StateView;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Routed by path, and acts as the listener for the state view's retry, the adapter's clicks and
 * item exposure reporting.
 */
@Route(path = "/go/userlevel")
public class UserLevelActivity extends BaseActivity
        implements StateView.StateListener, LevelAdapter.Listener, ExposureScrollListener.ExposureListener {

    private SmartRefreshLayout refreshLayout;

    private TextView levelRuleText;
    private RecyclerView levelListView;


    private StateView stateView;

    private LevelAdapter levelAdapter;
    /**
     * Latest data from a successful load; null until the first one arrives, which is why click
     * handlers check it.
     */
    private UserLevelRespBean.DataBean levelData;
    private LoadingDialog loadingDialog;
    private ImageView returnTopButton;
    private LotteryDialogFragment lotteryDialog;

    private BalanceDialog couponDialog;
    /**
     * Benefit last tapped; handleLevelLotteryEvent reloads only when this is of type 4.
     */
    private UserLevelRespBean.DataBean.BenefitBean selectedBenefit;

    /**
     * Main-looper handler shared by RewardVideoShower posts and the once-a-second countdown
     * ticker.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    private LevelRefreshTask levelRefreshTask = null;

    /**
     * Baseline total charge, updated only when handleBalanceChanged sees an increase.
     */
    private int lastTotalCharge;
    /**
     * Set by actions that leave the page and consumed once by onResume.
     */
    private boolean needRefreshOnResume = false;
    /**
     * Raised and lowered by EncourageVideoAdLoader on a worker thread and read here on the main
     * thread, hence atomic.
     */
    AtomicInteger videoAdLoadingCount = new AtomicInteger(0);
    /**
     * Set when a recommendation page is requested and cleared by handleRecommendBookRespBean, so
     * load-more taps never overlap.
     */
    private boolean recommendLoading = false;

    {
        // Runs at construction, before initContent, so the charge total at page open is the
        // baseline for later comparisons.
        lastTotalCharge = UserUtils.getUser().total_charge;
    }

    /**
     * Builds the views and wires the click and load-more listeners, then shows the loading state
     * and starts the first level data request. The adapter is created only when that result
     * reaches handleUserLevelRequest.
     */
    @Override
    protected void initContent() {
        setContentView(R.layout.activity_user_level);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        levelRuleText = (TextView) findViewById(R.id.tv_level_rule);
        levelRuleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounced, and does nothing until loaded data has a rule URL.
                if (!ClickUtils.isClickTooFast()) {
                    if (levelData == null) {
                        return;
                    }
                    if (TextUtils.isEmpty(levelData.level_rule_url)) {
                        return;
                    }
                    ActivityNavigator.openUrl(UserLevelActivity.this, levelData.level_rule_url);
                }
            }
        });
        refreshLayout = findViewById(R.id.refresh);
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadRecommendBooks();
            }
        });
        // Paging of recommended books is enabled only when the read config allows level book
        // recommendations.
        if (ReadConfigUtil.isLevelRecBookEnabled()) {
            refreshLayout.setEnableLoadMore(true);
        } else {
            refreshLayout.setEnableLoadMore(false);
        }
        levelListView = findViewById(R.id.rv_level_list);
        levelListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        returnTopButton = (ImageView) findViewById(R.id.iv_return_top);
        returnTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounced so rapid taps don't queue repeated jumps.
                if (ClickUtils.isClickTooFast()) {
                    return;
                }
                levelListView.scrollToPosition(0);
            }
        });
        stateView = findViewById(R.id.stateView);
        stateView.setStateListener(this);
        stateView.showLoading();
        ChargePresenter.getInstance().loadLevelData();
    }

    /**
     * Requests the next page of 10 books, using the adapter's page counter. Does nothing before
     * the adapter exists or while a page is pending.
     */
    private void loadRecommendBooks() {
        if (recommendLoading) {
            return;
        }
        if (levelAdapter != null) {
            recommendLoading = true;
            BookCachePresenter.getInstance().loadLevelRecommend(levelAdapter.recommendPage, 10);
        }
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }

    @Override
    protected boolean isTranslucentStatus() {
        return true;
    }

    @Override
    public void onRetry() {
        // The state view's retry screen triggers a fresh level data load, which
        // handleUserLevelRequest answers.
        stateView.showLoading();
        ChargePresenter.getInstance().loadLevelData();
    }

    @Override
    public void onEmptyClick() {
    }

    /**
     * Ticker that refreshes the countdown on the current-level row once a second and reposts
     * itself until cancelled. The flag keeps a cancelled instance from rescheduling even if a run
     * already posted still executes.
     */
    private class LevelRefreshTask implements Runnable {
        private boolean cancelled = false;

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            if (!cancelled) {
                // findViewHolderForAdapterPosition gives null when the row is not laid out, so the
                // instanceof test also skips off-screen rows.
                RecyclerView.ViewHolder holder = levelListView.findViewHolderForAdapterPosition(levelAdapter.currentLevelPosition);
                if (holder instanceof LevelAdapter.CountdownHolder) {
                    ((LevelAdapter.CountdownHolder) holder).refreshCountdown();
                }
                handler.postDelayed(this, 1000);
            }
        }
    }

    private void startLevelRefreshTask() {
        // Any previous ticker is stopped first, so reloads never leave two tickers running.
        if (levelRefreshTask != null) {
            levelRefreshTask.cancel();
            handler.removeCallbacks(levelRefreshTask);
        }
        if (levelData != null && levelData.daily_benefits != null) {
            UserLevelRespBean.DataBean.BenefitBean task = null;
            // Only the first daily benefit of type 4 is checked, and a ticker starts only if its
            // state is 1. The first tick comes one second later.
            for (UserLevelRespBean.DataBean.BenefitBean benefitBean : levelData.daily_benefits) {
                if (benefitBean.type == 4) {
                    task = benefitBean;
                    break;
                }
            }
            if (task != null && task.state == 1) {
                levelRefreshTask = new LevelRefreshTask();
                handler.postDelayed(levelRefreshTask, 1000);
            }
        }
    }

    /**
     * Computes the scroll offset from fixed row heights instead of measuring off-screen rows.
     * Positions are 283dp from the top for item 1 and 355dp for item 2 onward. Each benefit row is
     * 64dp, plus 182dp when its type is 4, and a 72dp header separates level from daily benefits.
     * scrollHeight ends as minus the content scrolled above the viewport.
     */
    private void scrollToCurrentLevel() {
        int scrollHeight = 0;
        LinearLayoutManager manager = (LinearLayoutManager) levelListView.getLayoutManager();
        int firstVisibleItemPosition = manager.findFirstVisibleItemPosition();
        if (firstVisibleItemPosition == 0) {
            // Item 0 sits at offset 0, so its top, zero or negative, is already minus the scroll.
            // For example, a top of -100px gives -100.
            scrollHeight = 0 + manager.findViewByPosition(firstVisibleItemPosition).getTop();
        } else if (firstVisibleItemPosition == 1) {
            scrollHeight = -DensityUtil.dp2px(283);
            scrollHeight += manager.findViewByPosition(firstVisibleItemPosition).getTop();
        } else {
            scrollHeight = -DensityUtil.dp2px(355);
            // Counts level benefit rows above the first visible one and stops at the end of that
            // section; the daily section is summed by the next loop.
            for (int i = levelAdapter.levelBenefitStart; i < firstVisibleItemPosition; i++) {
                if (i >= levelAdapter.levelBenefitStart + levelAdapter.levelBenefitCount) {
                    break;
                }
                UserLevelRespBean.DataBean.BenefitBean benefitBean = levelAdapter.getLevelBenefit(i);
                scrollHeight -= DensityUtil.dp2px(64);
                if (benefitBean.type == 4) {
                    scrollHeight -= DensityUtil.dp2px(182);
                }
            }

            // The 72dp header between the two sections counts once the first visible row is in the
            // daily section or below it.
            if (firstVisibleItemPosition >= levelAdapter.dailyBenefitStart) {
                scrollHeight -= DensityUtil.dp2px(72);
            }

            for (int i = levelAdapter.dailyBenefitStart; i < firstVisibleItemPosition; i++) {
                UserLevelRespBean.DataBean.BenefitBean benefitBean = levelAdapter.getDailyBenefit(i);
                scrollHeight -= DensityUtil.dp2px(64);
                if (benefitBean.type == 4) {
                    scrollHeight -= DensityUtil.dp2px(182);
                }
            }

            // Adding the first visible row's top accounts for the part of it already scrolled out.
            scrollHeight += manager.findViewByPosition(firstVisibleItemPosition).getTop();
        }

        // Target offset is the row just after all level and daily benefits, built from the same
        // heights. With empty lists it is dp(355)+dp(72). Adding the negative current offset gives
        // the distance to scroll: from the item-0 example, dp(427)-100px.
        int removeHeight = DensityUtil.dp2px(355);
        if (levelData.level_benefits != null) {
            for (UserLevelRespBean.DataBean.BenefitBean benefitBean : levelData.level_benefits) {
                removeHeight += DensityUtil.dp2px(64);
                if (benefitBean.type == 4) {
                    removeHeight += DensityUtil.dp2px(182);
                }
            }
        }

        removeHeight += DensityUtil.dp2px(72);

        if (levelData.daily_benefits != null) {
            for (UserLevelRespBean.DataBean.BenefitBean benefitBean : levelData.daily_benefits) {
                removeHeight += DensityUtil.dp2px(64);
                if (benefitBean.type == 4) {
                    removeHeight += DensityUtil.dp2px(182);
                }
            }
        }
        scrollHeight += removeHeight;
        levelListView.scrollBy(0, scrollHeight);
    }

    private void showLotteryDialog() {
        // One fragment instance is reused for every show.
        if (lotteryDialog == null) {
            lotteryDialog = new LotteryDialogFragment();
        }
        lotteryDialog.show(getSupportFragmentManager(), "userlevel_lottery_dialog");
    }

    private void loadEncourageVideoAd(int slotId, int prizeType, int prizeNum, int rewardType, String tag) {
        // Skips while a previous fetch is in flight; otherwise the fetch runs on the application's
        // worker pool.
        if (videoAdLoadingCount.get() > 0) {
            return;
        }
        WKRApplication.getInstance().getWorkerPool().execute(new EncourageVideoAdLoader(this, slotId, prizeType, prizeNum, rewardType, tag));
    }

    @Override
    public void onLoginButtonClicked() {
        // Reports the header login click; requireLoginThenAct then logs the same item and action
        // codes as a click event.
        StatManager.getInstance().reportClick(extSourceId(), getPageCode(), "wkr14102", "wkr1410203", -1, null, System.currentTimeMillis(), -1, null);
        requireLoginThenAct("wkr14102", "wkr1410203");
    }

    /**
     * Logs the click and reloads the account, then starts login from this page through LoginEntry.
     * With no user id and no network it shows a failure toast and reports login entry 1 instead.
     */
    private void requireLoginThenAct(String itemCode, String actionCode) {
        StatManager.getInstance().onClickEvent(extSourceId(), getPageCode(), itemCode, actionCode, -1, null, System.currentTimeMillis(), -1, null);
        AccountManager.getInstance().loadAccount();
        if (UserUtils.getUserId() == 0 && !NetworkUtil.isNetworkConnected(this)) {
            ToastUtil.showToast(context, getString(R.string.load_failed_retry));
            StatManager.getInstance().reportLoginEntry(1);
            return;
        }
        LoginEntry entry = new LoginEntry.Builder()
                .pageCode(getPageCode())
                .build();
        entry.wifiLogin(this);
    }

    @Override
    public void onTaskClicked(final int position, final UserLevelRespBean.DataBean.TaskBean task) {
        try {
            JSONObject object = new JSONObject();
            object.put("task_id", task.id);
            StatManager.getInstance().reportClick(extSourceId(), getPageCode(), "wkr14109", "wkr1410901", -1, query(), System.currentTimeMillis(), -1, object);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // For guide types 1 and 2, the first tap while the guide flag is set only shows a guide
        // dialog and clears the flag. The dialog action re-enters this method, which then falls
        // through to the task itself.
        if (1 == task.guide_type && PrefConfig.isLevelTaskGuide(task.guide_type)) {
            GuideDialog.showGuide(getSupportFragmentManager(), task.id, "可以在这里购买哦～",
                    R.drawable.ic_sub_guide, "去购买", new GuideDialog.ActionListener() {
                        @Override
                        public void onAction() {
                            onTaskClicked(position, task);
                        }
                    });
            PrefConfig.setLevelTaskGuide(task.guide_type, false);
            return;
        }

        if (2 == task.guide_type && PrefConfig.isLevelTaskGuide(task.guide_type)) {
            GuideDialog.showGuide(getSupportFragmentManager(), task.id, "可以在这里送礼物哦～",
                    R.drawable.ic_reward_guide, "送礼物", new GuideDialog.ActionListener() {
                        @Override
                        public void onAction() {
                            onTaskClicked(position, task);
                        }
                    });
            PrefConfig.setLevelTaskGuide(task.guide_type, false);
            return;
        }

        // Set before dispatch so returning from login or a deep link reloads the data. The video
        // branch resets it because the reload there follows the video end report.
        needRefreshOnResume = true;

        if (1 == task.task_type) {
            requireLoginThenAct("wkr14109", "wkr1410901");
        } else if (2 == task.task_type || 3 == task.task_type) {
            // The deep link gets source and item codes, source id 21, the current level and the
            // task id appended as query parameters.
            ActivityNavigator.openUrl(this, Uri.parse(task.deep_link).buildUpon()
                    .appendQueryParameter("source", "wkr1410901")
                    .appendQueryParameter("fromitemcode", "wkr1410901")
                    .appendQueryParameter("sourceid", String.valueOf(21))
                    .appendQueryParameter("level", String.valueOf(levelData.current_level))
                    .appendQueryParameter("task_id", String.valueOf(task.id))
                    .build().toString());
        } else if (4 == task.task_type) {
            needRefreshOnResume = false;
            // Reward type 1 and the grow-value tag decide which toast
            // handleRewardVideoEndReportRespEvent shows.
            loadEncourageVideoAd(task.slot_id, task.prize_type, task.prize_num, 1, "level_grow_value_video_tag");
        }
    }

    @Override
    public void onNextLevelBenefitsClicked() {
        StatManager.getInstance().reportClick(extSourceId(), getPageCode(), "wkr14101", "wkr1410102", -1, null, System.currentTimeMillis(), -1, null);
        // The dialog opens only when data is loaded and at least one of the two next-level lists
        // has entries; choosing a benefit there opens the reward dialog for that type.
        if (null == levelData) {
            return;
        }
        List<UserLevelRespBean.DataBean.BenefitBean> level = levelData.next_level_benefits;
        List<UserLevelRespBean.DataBean.BenefitBean> daily = levelData.next_daily_benefits;
        if ((level == null || level.isEmpty()) && (daily == null || daily.isEmpty())) {
            return;
        }
        LevelBenefitsDialog.show(getSupportFragmentManager(), levelData.current_level,
                levelData.current_grow_value, levelData.next_level_grow_value,
                level, daily, new LevelBenefitsDialog.OnBenefitSelectedListener() {
                    @Override
                    public void onSelected(int benefitType) {
                        LevelRewardDialog.show(getSupportFragmentManager(), benefitType);
                    }
                });
    }

    @Override
    public void onWeekReadTitleClick(View v) {
        // Builds a small popup anchored under the tapped title. Outside touch plus a background
        // drawable lets a tap elsewhere dismiss it.
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.color.white_main);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setTextColor(ContextCompat.getColor(this, R.color.gray_33));
        textView.setText(R.string.week_read_statements_rule);
        PopupWindow popupWindow = new PopupWindow(textView, DensityUtil.dp2px(137), DensityUtil.dp2px(38));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_week_read_explain));
        popupWindow.showAsDropDown(v);
    }

    @Override
    public void onReadingClicked() {
        StatManager.getInstance().reportClick(extSourceId(), getPageCode(), "wkr14101", "wkr1410104", -1, null, System.currentTimeMillis(), -1, null);
        ActivityNavigator.openChargeFromItem(UserLevelActivity.this, "wkr1410104", 21);
    }

    @Override
    public void onOpenSettings(int position) {
        ActivityNavigator.openSystemSettingsForResult(this, position, true);
    }

    @Override
    public void onBookshelfClicked() {
        StatManager.getInstance().reportClick(extSourceId(), getPageCode(), "wkr14101", "wkr1410105", -1, null, System.currentTimeMillis(), -1, null);
        ActivityNavigator.openUrl(this, "wkwnreader://app/go/bookshelf");
    }

    @Override
    public void onBenefitClicked(int position, UserLevelRespBean.DataBean.BenefitBean benefit) {
        StatManager.getInstance().reportClick(extSourceId(), getPageCode(), "wkr14103", "wkr1410301", -1, null, System.currentTimeMillis(), -1, null);
        // At level 0 the page scrolls past the benefit sections and prompts, without opening the
        // lottery.
        if (levelData.current_level == 0) {
            scrollToCurrentLevel();
            ToastUtil.show("快来完成升级任务，领取超值福利吧！");
            return;
        }
        selectedBenefit = benefit;
        showLotteryDialog();
    }

    /**
     * Dispatches on benefit type. Type 1 submits the level value and shows loading until the
     * reload. Type 2 opens sign-in and reloads on return. Type 3 loads a coupon reward video with
     * reward type 2. Type 4 opens the lottery.
     */
    @Override
    public void onBenefitAction(int position, UserLevelRespBean.DataBean.BenefitBean benefitBean) {
        try {
            JSONObject object = new JSONObject();
            object.put("type", benefitBean.type);
            StatManager.getInstance().reportClick(extSourceId(), getPageCode(), "wkr14102", "wkr1410205", -1, null, System.currentTimeMillis(), -1, object);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (levelData == null) {
            return;
        }
        if (levelData.current_level == 0) {
            scrollToCurrentLevel();
            ToastUtil.show("快来完成升级任务，领取超值福利吧！");
            return;
        }
        // Stored before dispatch so the lottery completion handler can check the type.
        selectedBenefit = benefitBean;
        if (1 == benefitBean.type) {
            // A value of zero or less sends nothing and shows no loading.
            if (benefitBean.current_level_value > 0) {
                showLoadingDialog(null);
                ChargePresenter.getInstance().submitLevelValue(levelData.current_level, benefitBean.current_level_value);
            }
        } else if (2 == benefitBean.type) {
            startActivity(new Intent(this, SignInActivity.class));
            needRefreshOnResume = true;
        } else if (3 == benefitBean.type) {
            needRefreshOnResume = false;
            loadEncourageVideoAd(benefitBean.slot_id, benefitBean.prize_type, benefitBean.prize_num, 2, "level_coupon_video_tag");
        } else if (4 == benefitBean.type) {
            showLotteryDialog();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result reaches the state view before the base class handles it.
        stateView.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Dismisses the coupon dialog and stops the ticker so no countdown run touches the list after
     * destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (couponDialog != null) {
            couponDialog.dismiss();
        }
        if (levelRefreshTask != null) {
            levelRefreshTask.cancel();
            handler.removeCallbacks(levelRefreshTask);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needRefreshOnResume) {
            // Cleared before loading so a later resume with no new action doesn't reload again.
            needRefreshOnResume = false;
            showLoadingDialog(null);
            ChargePresenter.getInstance().loadLevelData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBalanceChanged(BalanceChangedEvent event) {
        int newTotalCharge = UserUtils.getUser().total_charge;
        // For example, 100 to 150 reloads and moves the baseline to 150; an equal or lower value
        // changes nothing.
        if (newTotalCharge > lastTotalCharge) {//累计充值增加时重新加载数据
            showLoadingDialog(null);
            ChargePresenter.getInstance().loadLevelData();
            lastTotalCharge = newTotalCharge;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGetCouponRequest(GetCouponRespBean respBean) {
        // On success, shows the balance dialog and reloads the data.
        if (respBean.getCode() == 0) {
            if (couponDialog == null) {
                couponDialog = new BalanceDialog(this);
            }
            couponDialog.show(User.get().getBalance(), getString(R.string.get_coupon_success), null);
            ChargePresenter.getInstance().loadLevelData();
        } else {
            // Code 101013 also reloads, which leaves the loading dialog for handleUserLevelRequest
            // to dismiss; any other code dismisses it now.
            if (101013 == respBean.getCode()) {
                ChargePresenter.getInstance().loadLevelData();
            } else {
                dismissLoadingDialog();
            }

            String msg = respBean.getMessage();
            // An empty message or code -3 falls back to the generic retry text.
            if (TextUtils.isEmpty(msg) || -3 == respBean.getCode()) {
                msg = getString(R.string.get_failed_retry);
            }
            ToastUtil.show(msg);
        }
    }


    /**
     * Sink for every level data reload. On success it stores the data and sets the rule text. It
     * then creates the adapter and listeners on the first result, or refreshes it on later ones.
     * Finally it restarts the ticker and hides the state view. On failure it shows retry. The
     * loading dialog is dismissed either way.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUserLevelRequest(UserLevelRespBean respBean) {
        if (respBean.getCode() == 0) {
            levelData = respBean.getData();
            // The rule text is hidden unless both text and URL are present, matching the click
            // guard in initContent.
            if (!TextUtils.isEmpty(levelData.level_rule_text) && !TextUtils.isEmpty(levelData.level_rule_url)) {
                levelRuleText.setText(levelData.level_rule_text);
            } else {
                levelRuleText.setVisibility(View.GONE);
            }
            if (levelAdapter == null) {
                levelAdapter = new LevelAdapter(this, levelData, this);
                levelListView.setAdapter(levelAdapter);
                // Scroll listeners are added only with the first adapter, so reloads don't stack
                // them.
                levelListView.addOnScrollListener(new ExposureScrollListener(this));
                levelListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        LinearLayoutManager layoutManager = (LinearLayoutManager) levelListView.getLayoutManager();
                        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                        // The return-to-top button shows once the last visible row reaches the
                        // adapter's return-top position; a position of zero or less keeps it
                        // hidden.
                        if (levelAdapter.returnTopPosition > 0 && lastVisibleItemPosition >= levelAdapter.returnTopPosition) {
                            returnTopButton.setVisibility(View.VISIBLE);
                        } else {
                            returnTopButton.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                levelAdapter.refreshData(levelData);
            }
            startLevelRefreshTask();
            stateView.hide();
        } else {
            stateView.showRetry();
        }
        dismissLoadingDialog();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRefreshAdBannerEvent(RefreshAdBannerEvent event) {
        // Reloads the level data with the loading dialog up.
        showLoadingDialog(null);
        ChargePresenter.getInstance().loadLevelData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePickupBookRequest(SubmitPickupBookRespBean response) {
        // Only responses tagged for this page are handled.
        if ("level_pickup_book".equals(response.getTag())) {
            // The custom data carries the book id; when absent the id is -1.
            int bookId = response.getCustomData() == null ? -1 : (int) response.getCustomData();
            if (response.getCode() == 0) {
                try {
                    BookShelfModel bookShelfModel = BookShelfDao.getInstance().queryById(bookId);
                    if (bookShelfModel != null) {
                        // Book types 2, 3 and 4 are marked as bought in the shelf row, and any
                        // shelved book has its cached chapters cleared.
                        if (bookShelfModel.book_type == 2
                                || bookShelfModel.book_type == 3
                                || bookShelfModel.book_type == 4) {
                            bookShelfModel.has_buy = 1;
                            BookShelfDao.getInstance().update(bookShelfModel);
                        }
                        ChapterDao.getInstance(bookId).clearChapters();
                    }

                    BookDetailModel bookDetailModel = ChapterDao.getInstance(bookId).queryBookDetail(bookId);
                    if (bookDetailModel != null) {
                        // The same book types get has_buy set in the detail store, whether or not
                        // the book is on the shelf.
                        if (bookDetailModel.book_type == 2
                                || bookDetailModel.book_type == 3
                                || bookDetailModel.book_type == 4) {
                            ContentValues values = new ContentValues();
                            values.put("has_buy", 1);
                            ChapterDao.getInstance(bookId).updateBook(bookId, values);
                        }
                    }
                } catch (Throwable e) {
                    // Local store errors are only logged, so the stat report, the shelf add and
                    // the reload still run.
                    e.printStackTrace();
                }
                StatManager.getInstance().reportOnce("wkr14107");
                BookShelfDataManager.getInstance().addToShelf(bookId, true, null, extSourceId(), getPageCode(), "", "", false);
            } else {
                String msg = response.getMessage();
                if (TextUtils.isEmpty(msg)) {
                    ToastUtil.show(getString(R.string.network_exception_tips));
                } else {
                    ToastUtil.show(msg);
                }
            }
            // Reloads after success or failure.
            showLoadingDialog(null);
            ChargePresenter.getInstance().loadLevelData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLevelLotteryEvent(LotteryCompleteEvent event) {
        if (selectedBenefit == null) {
            return;
        }
        if (selectedBenefit.type != 4) {
            return;
        }
        // Codes 0 and 101013 reload; any other code leaves the data as it is.
        if (event.code == 0 || 101013 == event.code) {
            showLoadingDialog(null);
            ChargePresenter.getInstance().loadLevelData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRewardVideoEndReportRespEvent(RewardVideoEndReportRespEvent response) {
        if (null == response) {
            return;
        }
        // A non-zero code shows a retry toast and skips the reload.
        if (response.getCode() != 0) {
            ToastUtil.showToast(R.string.retry_toast_tips);
            return;
        }
        try {
            // The tag set in onTaskClicked or onBenefitAction picks the grow-value or the coupon
            // toast; other tags show none.
            if ("level_grow_value_video_tag".equals(response.getTag())) {
                int growValue = response.getData().getData().getGrow_value();
                ToastUtil.showIconToast(getString(R.string.got_grow_value_format, growValue),
                        getResources().getDrawable(R.drawable.ic_user_level_up_mark));
            } else if ("level_coupon_video_tag".equals(response.getTag())) {
                int coupons = ((RewardEndReportResp.DataBean) response.getData().getData()).coupon;
                ToastUtil.showIconToast(getString(R.string.get_coupon_format, coupons),
                        getResources().getDrawable(R.drawable.ic_user_level_up_mark));
            }
        } catch (Throwable e) {
            // A failure reading the payload only loses the toast; the reload below still runs.
            e.printStackTrace();
        }
        ChargePresenter.getInstance().loadLevelData();
    }

    /**
     * Priority 2 puts this ahead of lower-priority subscribers to the same event.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 2)
    public void handleLoginEvent(LoginEvent event) {
        // Status 0 shows loading, and status 1 hides it. A successful status 1 reloads for VIP
        // users and closes the page for others.
        if (event.getStatus() == 0) {
            showLoadingDialog(null);
        } else if (event.getStatus() == 1) {
            dismissLoadingDialog();
            if (event.getCode() == 0) {
                if (VipUtil.isVip()) {
                    showLoadingDialog(null);
                    ChargePresenter.getInstance().loadLevelData();
                } else {
                    finish();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAvatarModifyEvent(AvatartModifyEvent event) {
        // Only the first row is rebound on avatar changes.
        if (levelAdapter != null) {
            levelAdapter.notifyItemChanged(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleVipStatusChangedEvent(VipStatusChangedEvent event) {
        // Only the first row is rebound on VIP status changes.
        if (levelAdapter != null) {
            levelAdapter.notifyItemChanged(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRecommendBookRespBean(LevelRecommendBookRespBean response) {
        // Ends the load-more animation and clears recommendLoading for every response.
        refreshLayout.finishLoadMore();
        if (response.getCode() == 0) {
            if (levelAdapter != null) {
                levelAdapter.addRecommendBooks(response.getData().books);
            }
            // After appending, the list scrolls 128dp so the new rows come into view.
            levelListView.smoothScrollBy(0, DensityUtil.dp2px(128));
        } else {
            String msg = response.getMessage();
            if (TextUtils.isEmpty(msg)){
                msg = getString(R.string.load_failed_retry);
            }
            ToastUtil.show(msg);
        }
        recommendLoading = false;
    }

    private void dismissLoadingDialog() {
        // No-op once finishing, so late event handlers leave a closing activity's dialog alone.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void showLoadingDialog(String tips) {
        // No-op once finishing. The dialog is created lazily and reused, and an empty tip uses its
        // default text.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (TextUtils.isEmpty(tips)) {
            loadingDialog.showLoading();
        } else {
            loadingDialog.showLoading(tips);
        }
    }

    /**
     * item曝光上报
     */
    @Override
    public void onItemExposed(int position) {
        // Position 0 reports four header entries. The level benefit, daily benefit and task ranges
        // are tested in that order, and the first match reports with the benefit type or task id.
        if (position == 0) {
            StatManager.getInstance().reportExposure(extSourceId(), getPageCode(), "wkr14102", "wkr1410203", -1, null, System.currentTimeMillis(), -1, null);
            StatManager.getInstance().reportExposure(extSourceId(), getPageCode(), "wkr14101", "wkr1410102", -1, null, System.currentTimeMillis(), -1, null);
            StatManager.getInstance().reportExposure(extSourceId(), getPageCode(), "wkr14101", "wkr1410104", -1, null, System.currentTimeMillis(), -1, null);
            StatManager.getInstance().reportExposure(extSourceId(), getPageCode(), "wkr14101", "wkr1410105", -1, null, System.currentTimeMillis(), -1, null);
        } else if (position >= levelAdapter.levelBenefitStart && position < levelAdapter.levelBenefitStart + levelAdapter.levelBenefitCount) {
            try {
                UserLevelRespBean.DataBean.BenefitBean benefitBean = levelAdapter.getLevelBenefit(position);
                JSONObject object = new JSONObject();
                object.put("type", benefitBean.type);
                StatManager.getInstance().reportExposure(extSourceId(), getPageCode(), "wkr14102", "wkr1410205", -1, null, System.currentTimeMillis(), -1, object);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else if (position >= levelAdapter.dailyBenefitStart && position < levelAdapter.dailyBenefitStart + levelAdapter.dailyBenefitCount) {
            try {
                UserLevelRespBean.DataBean.BenefitBean benefitBean = levelAdapter.getDailyBenefit(position);
                JSONObject object = new JSONObject();
                object.put("type", benefitBean.type);
                StatManager.getInstance().reportExposure(extSourceId(), getPageCode(), "wkr14102", "wkr1410205", -1, null, System.currentTimeMillis(), -1, object);

            } catch (Throwable e) {
                e.printStackTrace();
            }

            // The current-level exposure is reported only when the current level position falls
            // within the daily benefit range.
            if (position == levelAdapter.currentLevelPosition) {
                StatManager.getInstance().reportExposure(extSourceId(), getPageCode(), "wkr14103", "wkr1410301", -1, null, System.currentTimeMillis(), -1, null);
            }
        } else if (position >= levelAdapter.taskStart && position < levelAdapter.taskStart + levelAdapter.taskCount) {
            try {
                UserLevelRespBean.DataBean.TaskBean taskBean = levelAdapter.getTask(position);
                // Only tasks with status 0 are reported.
                if (taskBean != null && taskBean.status == 0) {
                    JSONObject object = new JSONObject();
                    object.put("task_id", taskBean.id);
                    StatManager.getInstance().reportExposure(extSourceId(), getPageCode(), "wkr14109", "wkr1410901", -1, query(), System.currentTimeMillis(), -1, object);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBookClicked(int position, BookInfoBean bookInfoBean) {
        // A null book is ignored; otherwise the click is reported and book detail opens.
        if (bookInfoBean == null) {
            return;
        }
        StatManager
                .getInstance()
                .reportClick(extSourceId(), getPageCode(), "wkr141012", null, -1, query(), System.currentTimeMillis(), bookInfoBean.getId(), null);
        StatManager.getInstance().reportOnce("wkr141012");
        ActivityNavigator.openBookDetailWithName(this, bookInfoBean.getId(), bookInfoBean.getName());
        // Returning from book detail reloads the level data.
        needRefreshOnResume = true;
    }

    @Override
    protected String getPageCode() {
        // Page code attached to every stat report on this page.
        return "wkr141";
    }
}
