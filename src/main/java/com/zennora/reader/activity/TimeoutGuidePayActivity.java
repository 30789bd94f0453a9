/*
 * Shows a full-screen, theme-colored guide page for a book with up to two pay buttons, and reports
 * back to the caller how the page was closed. initContent reads the intent extras and drops VIP
 * buttons for users without VIP. It then finishes at once unless a button and a positive book id
 * remain; otherwise it builds the views, fills them in initData and may count affordable chapters
 * on a worker thread. A VIP button starts a VIP screen with request 213, and any other button
 * opens a deep-charge URL whose success comes back as a ChargeCheckRespBean event tagged with TAG.
 * The result extra holds 0 after VIP success and 1 after a charge success. It holds 2 when the
 * user taps the background, presses a volume key or flings.
 */
package com.zennora.reader.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.GuidePayPageBean.GuidePageBtnItem;
import com.zennora.reader.bean.GuidePayPageBean.GuidePageItem;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.config.ThemeHelper;
import com.zennora.reader.dao.ChapterDao;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.ThemeClassifyResourceModel;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.mvp.model.RespBean.ChargeCheckRespBean;
import com.zennora.reader.mvp.model.RespBean.PayWaysBean;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.ConfigDefaults;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.ReaderPrefs;
import com.zennora.reader.util.UserUtils;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.PayWayUtils;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Listens to its own clicks and to global layout of the decor view; the layout callback only
 * re-applies the system UI flags.
 */
public class TimeoutGuidePayActivity extends BaseActivity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {

    private static final String TAG = TimeoutGuidePayActivity.class.getSimpleName();
    /**
     * Theme data from the intent; ThemeHelper derives the text colors and background from it.
     */
    private ThemeClassifyResourceModel themeClassify;
    /**
     * Page texts and buttons from the intent; after removeVipButtons its btns list holds only the
     * buttons this user may see, and indexes 0 and 1 map to the first and second button.
     */
    private GuidePageItem guidePageItem;
    private String bookName;
    private int bookId;
    /**
     * Chapter sequence id passed to ChapterDao.getChapterList when counting affordable chapters.
     */
    private int seqId;
    private TextView bookNameText;
    private TextView noAdReadTimeoutText;
    private TextView introduceText;
    private TextView firstPayButton;
    private TextView secondPayButton;
    private ImageView arrowImage;
    private TextView payTipText;
    private GestureDetector gestureDetector;
    /**
     * Source code of the last non-VIP pay button tapped; it is set just before the charge URL
     * opens and is returned with a charge success result.
     */
    private String fromItemCode;

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    @Override
    protected void initContent() {
        readIntentExtras();
        // VIP buttons are removed before the check below, so a page whose only buttons need VIP
        // closes at once for a user without VIP.
        removeVipButtons();
        // readIntentExtras leaves the fields at their defaults when there is no intent, so bookId
        // stays 0 and the page finishes here.
        if (guidePageItem == null || guidePageItem.btns == null || guidePageItem.btns.size() == 0 || bookId <= 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_timeout_guide_pay);
        bookNameText = findViewById(R.id.tv_book_name);
        noAdReadTimeoutText = findViewById(R.id.tv_no_ad_read_timeout);
        introduceText = findViewById(R.id.tv_introduce_to_choose_continue_read);
        firstPayButton = findViewById(R.id.tv_pay_btn_first);
        secondPayButton = findViewById(R.id.tv_pay_btn_second);
        arrowImage = findViewById(R.id.iv_guide_pay_arrow);
        payTipText = findViewById(R.id.tv_guide_pay_tip);
        LinearLayout goOnAdRead = findViewById(R.id.ll_go_on_ad_read);
        View root = findViewById(R.id.rl_timeout_guide_pay_content);
        int statusBarH = 0;
        // The book name is pushed below the status bar only when the cutout setting is on and the
        // device has a notch; otherwise its margin is unchanged.
        if (ReaderPrefs.isCutoutFitOnForReader() && DeviceUtils.hasNotch(this)) {
            statusBarH += DensityUtil.getStatusBarHeight(this);
        }
        ((RelativeLayout.LayoutParams) bookNameText.getLayoutParams()).topMargin += statusBarH;
        int textColor = ThemeHelper.getTextColor(themeClassify);
        int titleTextColor = ThemeHelper.getTitleTextColor(themeClassify);
        ThemeHelper.ThemeBackground themeBackground = ThemeHelper.getThemeBackground(themeClassify);
        bookNameText.setTextColor(titleTextColor);
        noAdReadTimeoutText.setTextColor(textColor);
        introduceText.setTextColor(textColor);
        payTipText.setTextColor(titleTextColor);
        // mutate gives this drawable its own state, so tinting it with the title color does not
        // change other users of the same resource.
        Drawable arrowDrawable = getResources().getDrawable(R.drawable.ic_guide_pay_arrow).mutate();
        arrowDrawable.setColorFilter(titleTextColor, PorterDuff.Mode.SRC_IN);
        arrowImage.setImageDrawable(arrowDrawable);
        // A recycled bitmap can't be drawn, so the theme's plain color is used instead.
        if (themeBackground.getBitmap() != null && !themeBackground.getBitmap().isRecycled()) {
            root.setBackground(new BitmapDrawable(themeBackground.getBitmap()));
        } else {
            root.setBackgroundColor(themeBackground.getColor());
        }
        firstPayButton.setOnClickListener(this);
        secondPayButton.setOnClickListener(this);
        root.setOnClickListener(this);
        // Any fling sensed through onTouchEvent closes the page with result 2.
        gestureDetector = new GestureDetector(this, new FlingListener());
        initData();
        updateSystemUi();
        // The listener calls updateSystemUi after every layout pass, so the full-screen flags are
        // applied again.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(this);
        StatParams statParams = StatParams.create();
        statParams.put("c_type", guidePageItem.c_type);
        StatManager.getInstance().reportExposure(getExtSourceId(), "wkr25", "wkr250143", "wkr25014303", bookId, null, System.currentTimeMillis(), -1, statParams);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (null == intent) {
            return;
        }
        themeClassify = (ThemeClassifyResourceModel) intent.getSerializableExtra("wkwnreader.intent.extra.data");
        guidePageItem = (GuidePageItem) intent.getSerializableExtra("guide_page_item");
        bookName = intent.getStringExtra("wkwnreader.intent.extra.BOOK_NAME");
        bookId = intent.getIntExtra("book_id", 0);
        seqId = intent.getIntExtra("seq_id", 0);
    }

    private void initData() {
        bookNameText.setText(bookName);
        noAdReadTimeoutText.setText(guidePageItem.guide_page_title);
        introduceText.setText(guidePageItem.guide_page_content);
        boolean needLoadChapterCounts = false;
        // initContent has already ensured at least one button, so this branch always runs;
        // needLoadChapterCounts is set only for a non-empty title containing <value>, and each
        // shown button sends its own exposure event with its id.
        if (guidePageItem.btns.size() > 0) {
            firstPayButton.setText(guidePageItem.btns.get(0).title);
            firstPayButton.setVisibility(View.VISIBLE);
            needLoadChapterCounts |= !TextUtils.isEmpty(guidePageItem.btns.get(0).title) ? guidePageItem.btns.get(0).title.contains("<value>") : false;
            StatParams statParams = StatParams.create();
            statParams.put("c_type", guidePageItem.c_type);
            statParams.put("id", guidePageItem.btns.get(0).id);
            StatManager.getInstance().reportExposure(getExtSourceId(), "wkr25", "wkr250143", "wkr25014301", bookId, null, System.currentTimeMillis(), -1, statParams);
        } else {
            firstPayButton.setVisibility(View.GONE);
        }
        if (guidePageItem.btns.size() > 1) {
            secondPayButton.setText(guidePageItem.btns.get(1).title);
            secondPayButton.setVisibility(View.VISIBLE);
            needLoadChapterCounts |= !TextUtils.isEmpty(guidePageItem.btns.get(1).title) ? guidePageItem.btns.get(1).title.contains("<value>") : false;
            StatParams statParams = StatParams.create();
            statParams.put("c_type", guidePageItem.c_type);
            statParams.put("id", guidePageItem.btns.get(1).id);
            StatManager.getInstance().reportExposure(getExtSourceId(), "wkr25", "wkr250143", "wkr25014302", bookId, null, System.currentTimeMillis(), -1, statParams);
        } else {
            secondPayButton.setVisibility(View.GONE);
        }
        // Titles keep the raw <value> text until loadChapterCounts replaces it.
        if (needLoadChapterCounts) {
            loadChapterCounts();
        }
    }

    private void loadChapterCounts() {
        // The database read runs on the worker pool, and the view updates are posted back with
        // runOnUiThread.
        WKRApplication.getInstance().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                ChapterDao dao = ChapterDao.getInstance(bookId);
                // If the list is null nothing changes, and the titles keep <value>.
                List<BookChapterModel> list = dao.getChapterList(seqId);
                if (list != null) {
                    int firstCount = 0;
                    int secondCount = 0;
                    // Each button is counted on its own, from the start of the list; only indexes
                    // 0 and 1 are kept, matching the two buttons.
                    for (int i = 0; i < guidePageItem.btns.size(); i++) {
                        GuidePageBtnItem item = guidePageItem.btns.get(i);
                        if (TextUtils.isEmpty(item.title) || !item.title.contains("<value>")) {
                            continue;
                        }
                        int chaptersTotalCost = 0;
                        int coin = item.get_value;
                        // Counts how many chapters, in list order, fit into get_value coins by
                        // running total, stopping at the first one that doesn't fit. Example:
                        // get_value 100 with prices 30, 40, 50 gives totals 30 and 70, which fit;
                        // 120 breaks, so the count is 2.
                        for (BookChapterModel model : list) {
                            chaptersTotalCost += model.price;
                            if (coin >= chaptersTotalCost) {
                                // Index 0 adds to firstCount. Index 1 adds to
                                // secondCount.
                                if (i == 0) {
                                    firstCount++;
                                } else if (i == 1) {
                                    secondCount++;
                                }
                            } else {
                                break;
                            }
                        }
                    }
                    final int finalFirstCount = firstCount;
                    final int finalSecondCount = secondCount;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A count of 0 leaves the title with <value> as it is.
                            if (finalFirstCount > 0) {
                                String title = guidePageItem.btns.get(0).title.replaceAll("<value>", String.valueOf(finalFirstCount));
                                firstPayButton.setText(title);
                            }
                            if (finalSecondCount > 0) {
                                String title = guidePageItem.btns.get(1).title.replaceAll("<value>", String.valueOf(finalSecondCount));
                                secondPayButton.setText(title);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Picks sticky immersive or plain immersive mode from a config switch; both hide the status
     * bar and lay out behind it.
     */
    private synchronized void updateSystemUi() {
        int visibility;
        if (ConfigDefaults.getImmersiveStickySwitch() == 1) {
            visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
        }
		/*隐藏虚拟按键需同时开启隐藏虚拟按键开关和正文全屏显示开关，否则不生效*/
        if (ConfigDefaults.getHideNavigationSwitch() == 1 && ReaderSettings.getInstance().isScreenFullDisplay()) {
            visibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        getWindow().getDecorView().setSystemUiVisibility(visibility);
    }

    @Override
    public void onGlobalLayout() {
        updateSystemUi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateSystemUi();
    }

    @Override
    protected boolean isTitleBarHidden() {
        return false;
    }

    @Override
    public void onClick(View view) {
        StatParams statParams = StatParams.create();
        // Payment starts before the click is reported; the second button can only be tapped when a
        // second item exists, since initData hides it otherwise.
        switch (view.getId()) {
            case R.id.tv_pay_btn_first:
                startPayment(guidePageItem.btns.get(0), "wkr25014301");
                statParams.put("c_type", guidePageItem.c_type);
                statParams.put("id", guidePageItem.btns.get(0).id);
                StatManager.getInstance().reportClick(getExtSourceId(), "wkr25", "wkr250143", "wkr25014301", bookId, null, System.currentTimeMillis(), -1, statParams);
                break;
            case R.id.tv_pay_btn_second:
                startPayment(guidePageItem.btns.get(1), "wkr25014302");
                statParams.put("c_type", guidePageItem.c_type);
                statParams.put("id", guidePageItem.btns.get(1).id);
                StatManager.getInstance().reportClick(getExtSourceId(), "wkr25", "wkr250143", "wkr25014302", bookId, null, System.currentTimeMillis(), -1, statParams);
                break;
            // Tapping the page background outside the buttons closes the page with result 2.
            case R.id.rl_timeout_guide_pay_content:
                exitWithResult();
                break;
            default:
                break;
        }
    }

    private void startPayment(GuidePageBtnItem btnItem, String source) {
        // buy_vip 1 opens the VIP screen for request 213 with get_value; other buttons need a
        // default pay way, and without one the tap does nothing beyond the click stat.
        if (btnItem.buy_vip == 1) { //开vip参数为1，否则0
            ActivityNavigator.openVipForResult(this, source, btnItem.get_value, 213);
        } else {
            PayWaysBean defaultPayWay = com.zennora.reader.util.PayWayUtils.getDefaultPayWay(TimeoutGuidePayActivity.this, null);
            if (defaultPayWay == null) {
                return;
            }
            // Stored for handleChargeCheck, which returns it with a charge success.
            fromItemCode = source;
            // charge_success_tag carries TAG so that handleChargeCheck can ignore charge results
            // meant for other screens; amount, option_type and buy_vip come from the tapped
            // button.
            ActivityNavigator.openUrl(this,
                    Uri.parse("wkwnreader://app/go/deepcharge").buildUpon().
                            appendQueryParameter("amount", String.valueOf(btnItem.amount)).
                            appendQueryParameter("source", source).
                            appendQueryParameter("fromitemcode", source).
                            appendQueryParameter("sourceid", String.valueOf(41)).
                            appendQueryParameter("option_type", String.valueOf(btnItem.option_type)).
                            appendQueryParameter("pay_way", defaultPayWay.getCode()).
                            appendQueryParameter("buy_vip", String.valueOf(btnItem.buy_vip)).
                            appendQueryParameter("charge_success_tag", TAG).
                            appendQueryParameter("show_charge_result", String.valueOf(0)).
                            appendQueryParameter("deep_charge_params", "wkwnreader://app/go/charge?no_order_discount=1").
                            appendQueryParameter("use_params", String.valueOf(1)).toString());
        }
    }

    private void removeVipButtons() {
        if (guidePageItem != null && guidePageItem.btns != null) {
            // An Iterator is used so that items can be removed during the loop; when VIP is open,
            // nothing is removed.
            Iterator<GuidePageBtnItem> iterator = guidePageItem.btns.iterator();
            while (iterator.hasNext()) {
                GuidePageBtnItem btnItem = iterator.next();
                if (!UserUtils.getUser().isVipOpen() && btnItem.buy_vip == 1) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 213 with RESULT_OK is handled: the page returns result extra 0 and closes,
        // and a cancelled VIP screen leaves this page open.
        if (requestCode == 213 && resultCode == RESULT_OK) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("wkwnreader.intent.extra.data", 0);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeCheck(ChargeCheckRespBean data) {
        if (!TAG.equals(data.getTag())) {
            return;
        }
        // Code 0 with state 2 closes the page, and result 1 with fromItemCode is set only when no
        // vip_info comes back; otherwise the page closes without setting a result here. Other
        // states or codes leave the page open.
        if (data.getCode() == 0 && data.getData() != null && data.getData().getState() == 2) {
            if (data.getData().getVip_info() == null) {
                Intent intent = new Intent();
                intent.putExtra("wkwnreader.intent.extra.data", 1);
                intent.putExtra("fromitemcode", fromItemCode);
                setResult(RESULT_OK, intent);
            }
            finish();
        }
    }

    /**
     * Shared exit for a background tap, volume keys and a fling; it reports a click with the same
     * code as the page exposure, then returns result 2.
     */
    private void exitWithResult() {
        StatParams statParams = StatParams.create();
        statParams.put("c_type", guidePageItem.c_type);
        StatManager.getInstance().reportClick(getExtSourceId(), "wkr25", "wkr250143", "wkr25014303", bookId, null, System.currentTimeMillis(), -1, statParams);
        Intent resultIntent = new Intent();
        resultIntent.putExtra("wkwnreader.intent.extra.data", 2);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are consumed here, so they close the page instead of changing the volume;
        // all other keys go to the base class.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                exitWithResult();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The null check covers an early finish in initContent, which returns before the detector
        // is created.
        if (gestureDetector != null)
            gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * Closes the page on any fling, whatever its direction or speed.
     */
    public class FlingListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            exitWithResult();
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }
}
