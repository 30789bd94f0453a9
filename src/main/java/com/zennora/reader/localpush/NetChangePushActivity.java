/*
 * Shows a small popup anchored to the bottom of the screen with a welcome line, a subtitle, up to
 * three book covers and an add-to-bookshelf button, all filled from intent extras that the static
 * startActivity writes. onCreate registers the activity with the application, reads the extras and
 * sizes the window; initView binds the views and initData fills them, reports a show event per
 * visible cover and starts the auto-dismiss timer. Each click, the back key or the timer ends the
 * popup and reports it through StatManager and reportPushStatus, with close type 0 for the close
 * icon, 1 for back and 3 for timeout.
 */
package com.zennora.reader.localpush;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.LocalPushDataBean;
import com.zennora.reader.glide.GlideUtils;
import com.zennora.reader.mvp.presenter.BookShelfDataManager;
import com.zennora.reader.mvp.presenter.ChargePresenter;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.ExtInfoJsonUtils;
import com.zennora.reader.util.ReaderPrefs;
import com.zennora.reader.util.StringUtil;
import com.zennora.reader.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NetChangePushActivity extends LocalPushBaseActivity implements View.OnClickListener {

    private int pushType;
    private int themeType;
    /**
     * Auto-dismiss delay in milliseconds; zero or negative means no timer. It is also sent as
     * max_show_time in every stat payload.
     */
    private int dismissTime;

    private String welcomeText;
    private String titleText;
    private String addBookshelfText;
    private ArrayList<LocalPushDataBean.DataBean.BookInfo> books;

    private LocalPushDataBean.ExtInfoData extInfo;
    /**
     * Only the value 2 has an effect: initData then calls ExtInfoJsonUtils.markInAppShown.
     */
    private int showInApp;

    /**
     * The three slots hold the first three entries of books, or null when the list is shorter or
     * the entry is null; initData, onClick and addBooksToShelf all read them.
     */
    private LocalPushDataBean.DataBean.BookInfo firstBook;
    private LocalPushDataBean.DataBean.BookInfo secondBook;
    private LocalPushDataBean.DataBean.BookInfo thirdBook;

    private ImageView closeIcon;
    private TextView welcomeView;
    private TextView subTitleView;
    private ImageView bookCoverView1;
    private ImageView bookCoverView2;
    private ImageView bookCoverView3;
    private TextView addBookshelfView;

    /**
     * At most one timer is live: startCountdown cancels the previous one and onDestroy cancels the
     * last.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected String getPageCode() {
        return "wkr183";
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public boolean isToolbarEnabled() {
        return false;
    }

    @Override
    public boolean isActionBarEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before anything else; finish sets the reference back to null.
        WKRApplication.getInstance().setCurrentPushActivity(this);
        readIntent(getIntent());

        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Assigning flags replaces whatever the attributes held. NOT_TOUCH_MODAL lets touches
        // outside the popup reach the windows behind it, and WATCH_OUTSIDE_TOUCH still delivers
        // such a touch to this window as an outside event.
        attributes.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        // Anchors the popup to the bottom edge and lifts it 50dp above it.
        attributes.gravity = Gravity.BOTTOM;
        attributes.y = DensityUtil.dp2px(50f);
        getWindow().addFlags(attributes.flags);
        getWindow().setAttributes(attributes);

        setContentView(R.layout.activity_network_change_push);
        super.onCreate(savedInstanceState);
        // Called after the content is set, so the popup spans the full width but only as tall as
        // its layout.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }


    /**
     * A null intent leaves every field unchanged. Defaults are push type 8, theme 5, show_in_app 0
     * and dismiss time 0, so the timer is off. extInfo is only replaced when the extra is present,
     * so a later intent without it keeps the earlier value.
     */
    private void readIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        welcomeText = intent.getStringExtra("welcome_text");
        titleText = intent.getStringExtra("title_text");
        addBookshelfText = intent.getStringExtra("add_bookshelf");

        pushType = intent.getIntExtra("local_push_type", 8);
        themeType = intent.getIntExtra("theme_type", 5);

        addBookshelfText = intent.getStringExtra("add_bookshelf");

        // Unchecked cast; a missing extra gives null, which initData treats as no books.
        books = (ArrayList<LocalPushDataBean.DataBean.BookInfo>) intent.getSerializableExtra("books");
        showInApp = intent.getIntExtra("show_in_app", 0);
        if (intent.hasExtra("local_push_ext")) {
            extInfo = (LocalPushDataBean.ExtInfoData) intent.getSerializableExtra("local_push_ext");
        }
        dismissTime = intent.getIntExtra("dismiss_time", 0);
    }

    @Override
    protected void initView() {
        closeIcon = (ImageView) findViewById(R.id.iv_close);
        welcomeView = (TextView) findViewById(R.id.tv_welcome);
        subTitleView = (TextView) findViewById(R.id.tv_sub_title);
        bookCoverView1 = (ImageView) findViewById(R.id.iv_book_1);
        bookCoverView2 = (ImageView) findViewById(R.id.iv_book_2);
        bookCoverView3 = (ImageView) findViewById(R.id.iv_book_3);
        addBookshelfView = (TextView) findViewById(R.id.tv_add_bookshelf);

        // With config 1, the current time is recorded on every initView call, including the one
        // from onNewIntent.
        int ncTypeConfig = ReaderPrefs.getNcTypeConfig();
        if (ncTypeConfig == 1) {
            ReaderPrefs.updateTodayNcDialogStats(System.currentTimeMillis());
        }

        setClickListeners();
        initData();
    }

    private void setClickListeners() {
        closeIcon.setOnClickListener(this);
        bookCoverView1.setOnClickListener(this);
        bookCoverView2.setOnClickListener(this);
        bookCoverView3.setOnClickListener(this);
        addBookshelfView.setOnClickListener(this);
    }

    /**
     * Each text view is hidden when its text is null or empty and shown otherwise.
     */
    private void initData() {
        if (StringUtil.isEmpty(welcomeText)) {
            welcomeView.setVisibility(View.GONE);
        } else {
            welcomeView.setVisibility(View.VISIBLE);
            welcomeView.setText(welcomeText);
        }

        if (StringUtil.isEmpty(titleText)) {
            subTitleView.setVisibility(View.GONE);
        } else {
            subTitleView.setVisibility(View.VISIBLE);
            subTitleView.setText(titleText);
        }

        // The slots are reset so that a later intent with fewer books does not keep covers from
        // the earlier one.
        firstBook = null;
        secondBook = null;
        thirdBook = null;
        // Example: books [A, null] gives firstBook A and null for both secondBook and thirdBook,
        // so only the first cover shows.
        if ((null != books) && !books.isEmpty()) {
            if (books.get(0) != null) {
                firstBook = books.get(0);
            }

            if (books.size() > 1 && books.get(1) != null) {
                secondBook = books.get(1);
            }

            if (books.size() > 2 && books.get(2) != null) {
                thirdBook = books.get(2);
            }
        }

        // A cover shows only when its book has an icon URL; a book without one stays in its slot
        // and is still added by addBooksToShelf.
        if ((null != firstBook) && (!StringUtil.isEmpty(firstBook.getIcon()))) {
            bookCoverView1.setVisibility(View.VISIBLE);
            GlideUtils.loadImgFromUrl(this, firstBook.getIcon(), bookCoverView1, R.drawable.ic_default_cover);
            reportPushEvent(false, firstBook.getBook_id(), "wkr27010517");
        } else {
            bookCoverView1.setVisibility(View.GONE);
        }

        if ((null != secondBook) && (!StringUtil.isEmpty(secondBook.getIcon()))) {
            bookCoverView2.setVisibility(View.VISIBLE);
            GlideUtils.loadImgFromUrl(this, secondBook.getIcon(), bookCoverView2, R.drawable.ic_default_cover);
            reportPushEvent(false, secondBook.getBook_id(), "wkr27010517");
        } else {
            bookCoverView2.setVisibility(View.GONE);
        }

        if ((null != thirdBook) && (!StringUtil.isEmpty(thirdBook.getIcon()))) {
            bookCoverView3.setVisibility(View.VISIBLE);
            GlideUtils.loadImgFromUrl(this, thirdBook.getIcon(), bookCoverView3, R.drawable.ic_default_cover);
            reportPushEvent(false, thirdBook.getBook_id(), "wkr27010517");
        } else {
            bookCoverView3.setVisibility(View.GONE);
        }

        if (StringUtil.isEmpty(addBookshelfText)) {
            addBookshelfView.setVisibility(View.GONE);
        } else {
            addBookshelfView.setVisibility(View.VISIBLE);
            addBookshelfView.setText(addBookshelfText);
        }

        // The whole list is passed, including entries past the third, and null when no books were
        // sent.
        ChargePresenter.getInstance().saveBookInfos(null, books);

        if (showInApp == 2) {
            ExtInfoJsonUtils.markInAppShown();
        }

        // When extInfo yields no JSON, the event is sent with a null payload. Any exception is
        // dropped, so startCountdown below still runs.
        try {
            JSONObject jsonObject = ExtInfoJsonUtils.toJson(extInfo, null);
            if (null != jsonObject) {
                jsonObject.put("max_show_time", dismissTime);
            }
            StatManager.getInstance().onCustomEvent(getExtSourceId(),
                    getPageCode(),
                    null,
                    "wkr27010533",
                    -1,
                    null,
                    System.currentTimeMillis(),
                    jsonObject);
        } catch (Exception ignorE) {

        }

        // The timer starts last, after every view is filled and the show events are sent.
        startCountdown(dismissTime);
    }

    @Override
    public void onClick(View view) {
        // A click that comes too soon is ignored entirely and does not close the popup.
        if (ClickUtils.isClickTooFast()) {
            return;
        }

        int id = view.getId();
        switch (id) {
            case R.id.iv_close:
                // Reports the click first, then the close with type 0.
                reportPushEvent(true, -1, "wkr27010518");
                reportClose(0);
                break;

            case R.id.iv_book_1:
                // The URL opens only when present, but the shown flag and both click events are
                // recorded either way, with book id -1 when the slot is empty.
                if ((null != firstBook) && (!StringUtil.isEmpty(firstBook.getUrl()))) {
                    ActivityNavigator.openUrl(WKRApplication.getInstance(), firstBook.getUrl());

                }
                markPushShown();
                reportPushEvent(true, (null != firstBook) ? firstBook.getBook_id() : -1, "wkr27010517");
                reportBookClick(firstBook);
                break;

            case R.id.iv_book_2:
                if ((null != secondBook) && (!StringUtil.isEmpty(secondBook.getUrl()))) {
                    ActivityNavigator.openUrl(WKRApplication.getInstance(), secondBook.getUrl());
                }
                markPushShown();
                reportPushEvent(true, (null != secondBook) ? secondBook.getBook_id() : -1, "wkr27010517");
                reportBookClick(secondBook);
                break;

            case R.id.iv_book_3:
                if ((null != thirdBook) && (!StringUtil.isEmpty(thirdBook.getUrl()))) {
                    ActivityNavigator.openUrl(WKRApplication.getInstance(), thirdBook.getUrl());
                }
                markPushShown();
                reportPushEvent(true, (null != thirdBook) ? thirdBook.getBook_id() : -1, "wkr27010517");
                reportBookClick(thirdBook);
                break;

            case R.id.tv_add_bookshelf:
                addBooksToShelf();
                reportPushEvent(true, -1, "wkr27010519");
                break;

            default:
                break;
        }

        // Every click that gets past the speed check closes the popup, including clicks on
        // unlisted views.
        finish();
    }

    /**
     * Each filled slot is added separately; the toast and the bookshelf navigation happen even
     * when all three slots are null.
     */
    private void addBooksToShelf() {
        if (null != firstBook) {
            BookShelfDataManager.getInstance().addToShelf(firstBook.getBook_id(),
                    true,
                    null,
                    getExtSourceId(),
                    getPageCode(),
                    "",
                    "",
                    "",
                    true,
                    "");
        }

        if (null != secondBook) {
            BookShelfDataManager.getInstance().addToShelf(secondBook.getBook_id(),
                    true,
                    null,
                    getExtSourceId(),
                    getPageCode(),
                    "",
                    "",
                    "",
                    true,
                    "");
        }

        if (null != thirdBook) {
            BookShelfDataManager.getInstance().addToShelf(thirdBook.getBook_id(),
                    true,
                    null,
                    getExtSourceId(),
                    getPageCode(),
                    "",
                    "",
                    "",
                    true,
                    "");
        }

        ToastUtil.showToast(R.string.add_book_shelf_success);
        // Uses this activity as the context, while the book links above use the application
        // context.
        ActivityNavigator.openUrl(this, "wkwnreader://app/go/bookshelf");
    }

    /**
     * Starts the popup from the application context, which is why FLAG_ACTIVITY_NEW_TASK is
     * required. The extra keys must match those in readIntent; setPackage limits the intent to
     * this app and the popup is kept out of the recents list.
     */
    public static void startActivity(String welcomeText, String titleText, ArrayList<LocalPushDataBean.DataBean.BookInfo> books, String addBookshelfText, int pushType, int themeType, int showInApp, LocalPushDataBean.ExtInfoData extInfo, int dismissTime) {

        Intent intent = new Intent(WKRApplication.getInstance(), NetChangePushActivity.class);
        intent.setPackage(WKRApplication.getInstance().getPackageName());

        intent.putExtra("welcome_text", welcomeText);
        intent.putExtra("title_text", titleText);
        intent.putExtra("books", books);
        intent.putExtra("add_bookshelf", addBookshelfText);
        intent.putExtra("local_push_type", pushType);
        intent.putExtra("theme_type", themeType);
        intent.putExtra("show_in_app", showInApp);
        intent.putExtra("local_push_ext", extInfo);
        intent.putExtra("dismiss_time", dismissTime);

        intent.putExtra("wkwnreader.intent.action.SKIP_WELCOME", true);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        WKRApplication.getInstance().startActivity(intent);
    }

    /**
     * Sends the book click event with the book's id, or -1 when the slot was empty.
     */
    private void reportBookClick(LocalPushDataBean.DataBean.BookInfo bookInfo) {
        try {
            JSONObject jsonObject = ExtInfoJsonUtils.toJson(extInfo, null);
            if (null != jsonObject) {
                jsonObject.put("max_show_time", dismissTime);
            }
            StatManager.getInstance().onCustomEvent(getExtSourceId(),
                    getPageCode(),
                    null,
                    "wkr27010534",
                    (null != bookInfo) ? bookInfo.getBook_id() : -1,
                    null,
                    System.currentTimeMillis(),
                    jsonObject);
        } catch (Exception ignore) {

        }
    }

    private void markPushShown() {
        ReaderPrefs.setNcDialogShownForClick(true);
    }

    /**
     * Sends a show or click event, then a push status of 1 for a click or 0 for a show. Up to
     * three show statuses are sent, one per visible cover.
     */
    private void reportPushEvent(boolean isClick, int bookId, String pageEvent) {
        String eventName = isClick ? "click" : "show";

        StatManager.getInstance().onCustomEvent(getExtSourceId(),
                getPageCode(),
                "wkr18301",
                pageEvent,
                bookId,
                query(),
                System.currentTimeMillis(),
                buildStatParams(eventName, pushType, themeType, bookId, dismissTime));

        if (isClick) {
            reportPushStatus(1, extInfo);
        } else {
            reportPushStatus(0, extInfo);
        }
    }

    /**
     * bookid is left out when the id is -1 and eventtype when the name is empty; type, theme_type
     * and max_show_time are always set.
     */
    private static StatParams buildStatParams(String eventName, int localPushType, int themeType, int nativeBookId, int maxShowTime) {
        StatParams statParams = new StatParams();
        statParams.put("type", localPushType);
        statParams.put("theme_type", themeType);
        statParams.put("max_show_time", maxShowTime);
        if (nativeBookId != -1) {
            statParams.put("bookid", nativeBookId);
        }
        if (!StringUtil.isEmpty(eventName)) {
            statParams.put("eventtype", eventName);
        }
        return statParams;
    }

    /**
     * CountDownTimer counts milliseconds. For example, 5000 closes the popup after 5 s with a tick
     * each second, and the ticks do nothing. Any earlier timer is cancelled, so a later call
     * builds a new one with the current duration.
     */
    public void startCountdown(int dismissTime) {
        if (null != countDownTimer) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // With no timer the popup stays until a click or the back key.
        if (dismissTime <= 0) {
            return;
        }

        countDownTimer = new CountDownTimer(dismissTime, 1000L) {
            @Override
            public void onTick(long millis) {

            }

            @Override
            public void onFinish() {
                // The popup finishes before the timeout close with type 3 is reported.
                finish();
                reportClose(3);
            }
        };

        countDownTimer.start();
    }

    /**
     * Sends a close event carrying push_close_type and max_show_time, then push status 2. Only
     * JSONException is caught here.
     */
    private void reportClose(int closeType) {
        try {
            JSONObject jsonObject = ExtInfoJsonUtils.toJson(extInfo, null);
            if (null != jsonObject) {
                jsonObject.put("push_close_type", closeType);
                jsonObject.put("max_show_time", dismissTime);
            }

            StatManager.getInstance().onCustomEvent(getExtSourceId(),
                    getPageCode(),
                    null,
                    "wkr27010535",
                    -1,
                    null,
                    System.currentTimeMillis(),
                    jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        reportPushStatus(2, extInfo);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, re-reads its extras and reruns initView, so views are
        // rebound, show events are sent again and the timer restarts with the new duration.
        setIntent(intent);
        readIntent(intent);
        initView();
    }

    @Override
    public void finish() {
        // Clears the application's reference before the base finish runs.
        WKRApplication.getInstance().setCurrentPushActivity(null);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling here keeps onFinish from calling finish and reporting a timeout close after
        // the activity is gone.
        if (null != countDownTimer) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and handled on key up
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Reports close type 1 and closes the popup; the key is consumed so the base class
            // never handles back.
            reportClose(1);
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
