package com.zennora.reader.activity;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.novel.reader.lian.R;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.config.User;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.audioreader.notification.BookDetailCallback;
import com.zennora.reader.dao.ChapterDao;
import com.zennora.reader.dao.ThemeDbHelper;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.BookDetailModel;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.database.model.ThemeClassifyResourceModel;
import com.zennora.reader.dialog.ReadAllIntroDialog;
import com.zennora.reader.engine.view.ReadBookDetailCoverView;
import com.zennora.reader.localBook.reader.ChapterPage;
import com.zennora.reader.localBook.reader.LocalReadController;
import com.zennora.reader.mvp.model.NewChapterSubscribeJumpBean;
import com.zennora.reader.mvp.model.NewReadDetailResp;
import com.zennora.reader.mvp.model.RespBean.BookDetailRespBean;
import com.zennora.reader.mvp.model.RespBean.BookReadRespBean;
import com.zennora.reader.mvp.presenter.BookCachePresenter;
import com.zennora.reader.mvp.presenter.ChapterCache;
import com.zennora.reader.mvp.presenter.ReadPageViewHolder;
import com.zennora.reader.adapter.ReaderCacheManager;
import com.zennora.reader.network.service.BookService;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.BrightnessUtil;
import com.zennora.reader.util.ReaderPrefs;
import com.zennora.reader.view.ReadView;
import com.zennora.reader.view.animation.AnimationProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Arrays;
import java.util.Collections;

import android.widget.SeekBar;

import com.zennora.reader.mvp.model.RespBean.BuyBookRespBean;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.ToastUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.zennora.reader.event.ChapterListDownloadEvent;
import com.zennora.reader.event.ReadProgressChangedEvent;
import org.greenrobot.eventbus.EventBus;

/**
 * The reader page for one book. Opened by ActivityNavigator with the extras "book_id",
 * "chapter_id", "chapter_offset", "from" and the recommendation ids, or by an app link through
 * ARouter, which fills the @Autowired fields under the link's parameter names. A new book sent to
 * a running reader (SINGLE_TOP) arrives through onNewIntent.
 * <p>
 * The book's chapters and their texts come from the backend (through the chapter list in
 * ChapterDao and the reader's text cache) and are laid out in pages on the read page
 * (ReadPageViewHolder's views) by the reading engine of local books; a tap in the middle shows the
 * menu (previous / next chapter, chapter list, night mode, and the settings panel: font size,
 * background, more settings). Where the user is in the book is stored as its read status after
 * each page. A paid chapter whose text the backend keeps back opens the chapter purchase (once per
 * visit); confirmed there, it is bought with points. With auto-buy on for the book and enough
 * points, it is bought at once without the page. After the last page the book's end page
 * opens. Opened with showcover=1 (or sent here in place of the book detail page), the reader
 * first shows the book's cover page (ReadBookDetailCoverView); a tap on it starts reading, or
 * opens the whole introduction (ReadAllIntroDialog) or the comments where it shows their "more" links.
 */
@Route(path = "/go/read")
public class ReadBookActivity extends BaseActivity implements LocalReadController.ReadViewCallback, ReadView.ReadHelper,
        View.OnClickListener {

    private static final int REQUEST_SUBSCRIBE = 211;
    private static final int REQUEST_SETTING = 203;

    @Autowired(name = "bookid")
    public int bookId;
    @Autowired(name = "chapterid")
    public int chapterId;
    @Autowired(name = "book_force_2chapter")
    public boolean forceTwoChapter;
    @Autowired(name = "book_cate1_id")
    public int bookCate1Id;
    @Autowired(name = "force_to_chapter_new")
    public boolean forceToChapterNew;
    @Autowired(name = "chapter_offset")
    public int chapterOffset;
    @Autowired(name = "upack_rec_id")
    public String upackRecId;
    @Autowired(name = "cpack_uni_rec_id")
    public String cpackUniRecId;
    @Autowired(name = "from")
    public String fromSource;
    @Autowired(name = "showcover")
    public int showCover;
    @Autowired(name = "weburl")
    public String webUrl;
    @Autowired(name = "webtype")
    public int webType;
    @Autowired(name = "is_recommend")
    public boolean isRecommend;
    @Autowired(name = "red_package_id")
    public String redPackageId;

    ReadPageViewHolder viewHolder;
    ReadBookDetailCoverView coverView;
    private ThemeClassifyResourceModel coverTheme;
    OnlineReadController readController;
    private boolean interactive;
    /** The paid chapter whose purchase was last offered, so that it is offered once per visit. */
    private int offeredChapterId;
    private boolean endOpened;

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_read_book);
        viewHolder = new ReadPageViewHolder(findViewById(R.id.fullscreenRelativeLayout), this, 0);
        setSupportActionBar(viewHolder.toolbar);
        viewHolder.readView.setHelper(this);
        viewHolder.readView.setPageMode(ReaderSettings.getInstance().getPageMode());
        findViewById(R.id.prev_chapter).setOnClickListener(this);
        findViewById(R.id.next_chapter).setOnClickListener(this);
        viewHolder.chapterListLayout.setOnClickListener(this);
        viewHolder.nightModeLayout.setOnClickListener(this);
        viewHolder.moreSettingLayout.setOnClickListener(this);
        findViewById(R.id.tv_more).setOnClickListener(this);
        viewHolder.decrementFontSizeIcon.setOnClickListener(this);
        viewHolder.incrementFontSizeIcon.setOnClickListener(this);
        for (View control : new View[]{viewHolder.protectPageModeLayout, viewHolder.protectEyeModeLayout,
                viewHolder.brightDarkIcon, viewHolder.brightLight, viewHolder.brightSystemLayout}) {
            control.setOnClickListener(this);
        }
        for (View background : backgroundViews()) {
            background.setOnClickListener(this);
        }
        updateBackgroundSelection();
        showProtectEyeMode();
        // the window follows the system's brightness, which the bar shows, until the bar is moved
        viewHolder.brightSeekBar.setProgress((int) Math.abs(ReaderSettings.getInstance().getSystemBrightness() * 100) - 21);
        viewHolder.systemBrightCheckView.setSelected(true);
        viewHolder.brightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // the window's brightness, 21 to 101 hundredths as the local reader's bar gives it
                float brightness = (progress + 21) / 100f;
                ReaderSettings.getInstance().setBrightness(brightness);
                BrightnessUtil.setBrightness(ReadBookActivity.this, brightness);
                viewHolder.systemBrightCheckView.setSelected(false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        viewHolder.fontSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    setFontSizeValue(FONT_SIZE_BASE + progress * 2);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        coverView = (ReadBookDetailCoverView) findViewById(R.id.read_book_detail_cover);
        coverView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    onCoverClick(event.getRawX(), event.getRawY());
                }
                return true;
            }
        });
        readIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readIntent(intent);
    }

    @Override
    protected int getBookId() {
        return bookId;
    }

    /** Takes the book and the place to open from an app link (ARouter) or from the extras. */
    private void readIntent(Intent intent) {
        if (intent.hasExtra("NTeRQWvye18AkPd6G")) {
            chapterId = 0;
            chapterOffset = 0;
            showCover = 0;
            ARouter.getInstance().inject(this);
        } else {
            bookId = intent.getIntExtra("book_id", 0);
            chapterId = intent.getIntExtra("chapter_id", 0);
            chapterOffset = intent.getIntExtra("chapter_offset", 0);
            forceTwoChapter = intent.getBooleanExtra("book_force_2chapter", false);
            forceToChapterNew = intent.getBooleanExtra("force_to_chapter_new", false);
            upackRecId = intent.getStringExtra("upack_rec_id");
            cpackUniRecId = intent.getStringExtra("cpack_uni_rec_id");
            fromSource = intent.getStringExtra("from");
            isRecommend = intent.getBooleanExtra("is_recommend", false);
            redPackageId = intent.getStringExtra("red_package_id");
        }
        BookShelfModel shelfModel = (BookShelfModel) intent.getSerializableExtra("Book_shelf_model");
        BookDetailModel detail = BookCachePresenter.getInstance().getBookDetail(bookId);
        String bookName = shelfModel != null && shelfModel.book_name != null ? shelfModel.book_name
                : detail != null ? detail.name : null;
        if (bookName != null) {
            setToolbarTitle(bookName);
        } else {
            setToolbarTitle(R.string.g7_title_read_book);
        }
        // Without a chapter the book opens where the user stopped.
        int openChapterId = chapterId;
        int openOffset = chapterOffset;
        BookReadStatusModel status = BookCachePresenter.getInstance().getReadStatus(bookId);
        if (openChapterId <= 0 && status != null) {
            openChapterId = status.chapter_id;
            openOffset = status.chapter_offset;
        }
        if (readController != null) {
            readController.release();
        }
        offeredChapterId = 0;
        endOpened = false;
        readController = new OnlineReadController(bookId, bookName, this);
        readController.openBook(openChapterId, openOffset, false);
        coverView.release();
        coverView.setVisibility(View.GONE);
        if (showCover == 1) {
            showCoverPage();
        }
    }

    /** Loads what the cover page shows of the book from the backend and shows it over the page. */
    private void showCoverPage() {
        final int coverBookId = bookId;
        WKRApplication.getInstance().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                final NewReadDetailResp resp = BookService.getInstance().getReadDetail(coverBookId);
                coverTheme = ReaderPrefs.getBookThemeSwitchConf() == 0 ? null
                        : ThemeDbHelper.getInstance().getTheme(ReaderPrefs.getBookThemeSwitchId());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && coverBookId == bookId && resp.getCode() == 0 && resp.getData() != null) {
                            showCover(resp.getData());
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows the cover over the read page once the page has its height, which the cover fits its
     * intro and comment into (an answer that comes before the first layout waits for it).
     */
    private void showCover(final NewReadDetailResp.DataBean data) {
        if (viewHolder.readView.getHeight() == 0) {
            viewHolder.readView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    showCover(data);
                }
            });
            return;
        }
        coverView.setVisibility(View.VISIBLE);
        bindCover(data, true);
    }

    private void bindCover(NewReadDetailResp.DataBean data, boolean showTip) {
        coverView.bindData(data, new BookDetailCallback() {
            @Override
            public void onLoadSuccess() {
                // a picture came, or the tip went: drawn again with what is loaded now
                if (coverView.getVisibility() == View.VISIBLE && coverView.getNewReadDetailData() != null) {
                    bindCover(coverView.getNewReadDetailData(), false);
                }
            }
        }, coverTheme, viewHolder.readView.getHeight(), showTip);
    }

    private void onCoverClick(float x, float y) {
        if (coverView.isTouchInBookIntroMore(x, y)) {
            ReadAllIntroDialog dialog = new ReadAllIntroDialog(this);
            dialog.setBookDetail(BookCachePresenter.getInstance().getBookDetail(bookId));
            dialog.show();
        } else if (coverView.isTouchInComment(x, y)) {
            Intent intent = new Intent(this, BookCommentActivity.class);
            intent.putExtra("book_id", bookId);
            startActivity(intent);
        } else {
            coverView.release();
            coverView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (readController == null || !readController.isReady()) {
            return;
        }
        switch (v.getId()) {
            case R.id.prev_chapter:
                readController.prevChapter();
                break;
            case R.id.next_chapter:
                readController.nextChapter();
                break;
            case R.id.chapter_list: {
                Intent intent = new Intent(this, BookChapterActivity.class);
                intent.putExtra("book_id", bookId);
                intent.putExtra("upack_rec_id", upackRecId);
                intent.putExtra("cpack_uni_rec_id", cpackUniRecId);
                startActivity(intent);
                break;
            }
            case R.id.night_mode:
                ReaderSettings.getInstance().setNightMode(!ReaderSettings.getInstance().isNightModeEnabled());
                readController.refreshBackground(true);
                break;
            case R.id.more_setting:
                setFontSizeValue(ReaderSettings.getInstance().getFontSize());
                viewHolder.moreSettingContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_more:
                startActivityForResult(new Intent(this, ReadSettingActivity.class), REQUEST_SETTING);
                break;
            case R.id.tv_protect_page_mode:
                // the page modes are chosen on the settings page, as 更多设置 opens it
                startActivityForResult(new Intent(this, ReadSettingActivity.class), REQUEST_SETTING);
                break;
            case R.id.tv_protect_eye_mode:
                ReaderSettings.getInstance().setProtectEyeMode(!ReaderSettings.getInstance().isProtectEyeMode());
                showProtectEyeMode();
                break;
            case R.id.bright_dark:
            case R.id.bright_light:
                viewHolder.brightSeekBar.setProgress(viewHolder.brightSeekBar.getProgress() + (v.getId() == R.id.bright_light ? 10 : -10));
                break;
            case R.id.bright_system:
                BrightnessUtil.setBrightness(this, ReaderSettings.getInstance().getSystemBrightness());
                viewHolder.systemBrightCheckView.setSelected(true);
                break;
            case R.id.iv_decrement_font_size:
                setFontSizeValue(ReaderSettings.getInstance().getFontSize() - 2);
                break;
            case R.id.iv_increment_font_size:
                setFontSizeValue(ReaderSettings.getInstance().getFontSize() + 2);
                break;
            default:
                int index = Arrays.asList(backgroundViews()).indexOf(v);
                if (index >= 0) {
                    ReaderSettings.getInstance().setNightMode(false);
                    ReaderSettings.getInstance().setReaderBackground(SWATCH_BACKGROUNDS.get(index));
                    readController.refreshBackground(true);
                    updateBackgroundSelection();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isFinishing() || readController == null) {
            return;
        }
        if (requestCode == REQUEST_SUBSCRIBE && resultCode == RESULT_OK) {
            // the balance covers the chapter: it is bought with points, and shown once bought
            BookCachePresenter.getInstance().buyChapters(bookId, Collections.singletonList(offeredChapterId),
                    "ReadBookActivity" + bookId);
        } else if (requestCode == REQUEST_SETTING && resultCode == RESULT_OK) {
            if (data.hasExtra(String.valueOf(7)) || data.hasExtra(String.valueOf(11)) || data.hasExtra(String.valueOf(10))) {
                showProtectEyeMode();
            }
            if (data.hasExtra(String.valueOf(4))) {
                viewHolder.readView.setPageMode(ReaderSettings.getInstance().getPageMode());
            }
            if (data.hasExtra(String.valueOf(5))) {
                viewHolder.readView.setSingleHandMode(data.getBooleanExtra(String.valueOf(5), false));
            }
            readController.onSettingChanged(data);
        }
    }

    @Override
    protected void onDestroy() {
        if (readController != null) {
            readController.release();
        }
        coverView.release();
        super.onDestroy();
    }

    /** Stores where the user is, and offers a paid chapter the backend kept back for sale. */
    private void onPageShown() {
        BookChapterModel chapter = readController.getCurrentChapterModel();
        ChapterPage page = readController.getCurrentPage();
        if (chapter == null || page == null) {
            return;
        }
        int count = readController.getChapterCount();
        BookCachePresenter.getInstance().saveReadStatus(bookId, chapter.id, page.startOffset,
                count == 0 ? 0 : chapter.seq_id * 100 / count,
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()), chapter.id, chapter.seq_id,
                page.pageIndex + 1, page.pageCount, count, 0, 0L, 0);
        if (readController.isLocked(chapter.id) && offeredChapterId != chapter.id) {
            offeredChapterId = chapter.id;
            if (BookCachePresenter.getInstance().isAutoBuy(bookId) && User.get().getBalance() >= chapter.price) {
                // auto-buy on and the balance covers it: bought as the buy page's answer buys it
                BookCachePresenter.getInstance().buyChapters(bookId, Collections.singletonList(chapter.id),
                        "ReadBookActivity" + bookId);
                return;
            }
            NewChapterSubscribeJumpBean bean = new NewChapterSubscribeJumpBean();
            bean.tag = "ReadBookActivity" + bookId;
            bean.bookId = bookId;
            bean.needPoint = chapter.price;
            bean.fromItemCode = "read_chapter_" + chapter.id;
            Intent intent = new Intent(this, NewChapterSubscribeActivity.class);
            intent.putExtra("wkwnreader.intent.extra.data", bean);
            startActivityForResult(intent, REQUEST_SUBSCRIBE);
        }
    }

    private void toggleMenus() {
        int visibility = viewHolder.toolbar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        viewHolder.toolbar.setVisibility(visibility);
        viewHolder.bottomLayout.setVisibility(visibility);
        viewHolder.moreSettingContainer.setVisibility(View.GONE);
    }

    // ---- the engine's side: the read view and progress ----

    @Override
    public int getReadViewWidth() {
        return viewHolder.readView.getWidth();
    }

    @Override
    public int getReadViewHeight() {
        return viewHolder.readView.getHeight();
    }

    @Override
    public Canvas getShownCanvas() {
        return viewHolder.readView.getShownCanvas();
    }

    @Override
    public Canvas getAnimationCanvas() {
        return viewHolder.readView.getAnimationCanvas();
    }

    @Override
    public void invalidateView() {
        viewHolder.readView.postInvalidate();
    }

    @Override
    public void invalidateRect(int requestCode, Rect rect) {
        viewHolder.readView.postInvalidate(rect.left, rect.top, rect.right, rect.bottom);
    }

    @Override
    public void onLoadingStart() {
        viewHolder.loadContainer.setVisibility(View.VISIBLE);
        viewHolder.loadProgressBar.setVisibility(View.VISIBLE);
        viewHolder.loadTipText.setVisibility(View.VISIBLE);
        viewHolder.showLoadingTip(null);
    }

    @Override
    public void onLoadingFinished() {
        viewHolder.clearLoadingTip();
        viewHolder.loadContainer.setVisibility(View.GONE);
        BookDetailModel detail = BookCachePresenter.getInstance().getBookDetail(bookId);
        if (detail != null && detail.name != null) {
            setToolbarTitle(detail.name);
        }
    }

    @Override
    public void onChapterProgress(int chapterCount, int chapterSeq) {
        onPageShown();
    }

    @Override
    public void setChapterSeekProgress(int chapterSeq, int chapterCount) {
        viewHolder.chapterProgressBar.setMax(chapterCount);
        viewHolder.chapterProgressBar.setProgress(chapterSeq);
        onPageShown();
    }

    @Override
    public void setCornerFillColor(int color) {
        viewHolder.readView.setCornerFillColor(color);
    }

    @Override
    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    @Override
    public boolean isNotchAdapted() {
        return false;
    }

    // ---- the read view's side: taps and turns ----

    @Override
    public boolean isPageTurnEnabled() {
        return interactive;
    }

    @Override
    public boolean onPageClick(float x, float y) {
        ChapterPage page = readController.getCurrentPage();
        if (readController.isInReloadArea(page, x, y)) {
            readController.reload();
            return true;
        }
        return false;
    }

    @Override
    public void onPageTurnStart(AnimationProvider.Direction direction, boolean async) {
    }

    @Override
    public void onScrollEnd(float x, float y) {
    }

    @Override
    public void onCenterClick(float x, float y) {
        if (interactive) {
            toggleMenus();
        }
    }

    @Override
    public boolean interceptScroll(float x, float y) {
        return false;
    }

    @Override
    public void onPageTurnFinished(boolean turned, AnimationProvider.Direction direction) {
        if (turned) {
            viewHolder.readView.finishPageTurn();
            readController.onPageTurned();
        }
    }

    @Override
    public void onTouchDownDraw(Canvas startCanvas, Canvas currentCanvas, boolean touchDownOutOfView) {
    }

    @Override
    public void onDrawPreviousPage(Canvas startCanvas, Canvas currentCanvas, int offset) {
        readController.drawPreviousPage();
    }

    @Override
    public void onDrawNextPage(Canvas startCanvas, Canvas currentCanvas, int offset) {
        readController.drawNextPage();
    }

    @Override
    public boolean interceptNextDraw(Canvas startCanvas, Canvas currentCanvas) {
        return false;
    }

    @Override
    public boolean interceptPreviousDraw(Canvas startCanvas, Canvas currentCanvas) {
        return false;
    }

    @Override
    public boolean isInterceptPage() {
        return false;
    }

    @Override
    public void onTouchDown(MotionEvent e) {
    }

    @Override
    public boolean onLongPress(float x, float y) {
        return false;
    }

    @Override
    public boolean isInterceptTouch() {
        return readController == null;
    }

    /** Past the book's last page the book's end page opens (once). */
    @Override
    public boolean hasNext() {
        if (readController.hasNextPage()) {
            return true;
        }
        if (readController.isReady() && !endOpened) {
            endOpened = true;
            BookDetailModel detail = BookCachePresenter.getInstance().getBookDetail(bookId);
            ActivityNavigator.openBookRecommendEnd(this, bookId, detail != null && "完结".equals(detail.finish_cn));
        }
        return false;
    }

    @Override
    public boolean hasPrevious() {
        return readController.hasPreviousPage();
    }

    @Override
    public boolean onTouchUp(MotionEvent event, boolean handled) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    /**
     * The reading engine of local books fed with a book from the backend: its chapter list (stored
     * in ChapterDao) and each chapter's text (kept in the reader's cache). A paid chapter the user
     * has not bought comes without text; it is laid out with its title only and marked locked.
     */
    static class OnlineReadController extends LocalReadController {
        private final int bookId;
        private final Set<Integer> locked = new HashSet<>();

        OnlineReadController(int bookId, String bookName, ReadViewCallback callback) {
            super(bookId, bookName, callback, null);
            this.bookId = bookId;
        }

        /** Whether the chapter must be bought before it can be read. */
        synchronized boolean isLocked(int chapterId) {
            return locked.contains(chapterId);
        }

        @Override
        protected boolean loadBook() {
            BookDetailRespBean detail = BookService.getInstance().getBookDetail(bookId);
            if (detail.getCode() == 0 && detail.getData() != null) {
                BookCachePresenter.getInstance().saveBookDetail(bookId, detail.getData());
            }
            // Recorded once the detail is stored, so the history shows the book's name.
            BookCachePresenter.getInstance().recordRead(bookId);
            if (ChapterCache.getInstance().syncChapters(bookId).getCode() != 0) {
                return false;
            }
            List<BookChapterModel> models = ChapterDao.getInstance(bookId).queryChapterList();
            StringBuilder content = new StringBuilder();
            List<int[]> ranges = new ArrayList<>();
            Set<Integer> lockedNow = new HashSet<>();
            for (BookChapterModel model : models) {
                String text = ReaderCacheManager.getInstance().get(bookId, model.id);
                if (text == null) {
                    BookReadRespBean resp = BookService.getInstance().getChapter(bookId, model.id);
                    if (resp.getCode() != 0 || !resp.hasData()) {
                        return false;
                    }
                    text = resp.getData().getContent();
                    if (TextUtils.isEmpty(text)) {
                        lockedNow.add(model.id);
                        text = "";
                    } else {
                        ReaderCacheManager.getInstance().put(bookId, model.id, text);
                    }
                }
                int start = content.length();
                content.append(text);
                ranges.add(new int[]{start, content.length()});
                content.append('\n');
            }
            synchronized (this) {
                locked.clear();
                locked.addAll(lockedNow);
            }
            setBook(content.toString(), models, ranges);
            return true;
        }
    }

    private static final int FONT_SIZE_BASE = 10;

    /** Lays the eye filter over the page, or takes it away, as the reader's setting says. */
    private void showProtectEyeMode() {
        viewHolder.protectEyeModeLayout.setSelected(ReaderSettings.getInstance().isProtectEyeMode());
        if (ReaderSettings.getInstance().isProtectEyeMode()) {
            openProtectEyeMode();
        } else {
            closeProtectEyeMode();
        }
    }

    /** The reader's backgrounds that the swatches 1 to 6 choose. */
    private static final java.util.List<Integer> SWATCH_BACKGROUNDS = Arrays.asList(1, 2, 3, 4, 0, 6);

    private View[] backgroundViews() {
        return new View[]{viewHolder.background1, viewHolder.background2, viewHolder.background3,
                viewHolder.background4, viewHolder.background5, viewHolder.background6};
    }

    /** Rings the swatch of the reader's background, as the local reader's panel does. */
    private void updateBackgroundSelection() {
        int chosen = SWATCH_BACKGROUNDS.indexOf(ReaderSettings.getInstance().getReaderBackground());
        int[] swatches = {R.drawable.read_menu_bg1, R.drawable.read_menu_bg2, R.drawable.read_menu_bg3,
                R.drawable.read_menu_bg4, R.drawable.read_menu_bg5, R.drawable.read_menu_bg6};
        int[] chosenSwatches = {R.drawable.read_menu_bg1_selected, R.drawable.read_menu_bg2_selected,
                R.drawable.read_menu_bg3_selected, R.drawable.read_menu_bg4_selected,
                R.drawable.read_menu_bg5_selected, R.drawable.read_menu_bg6_selected};
        View[] views = backgroundViews();
        for (int i = 0; i < swatches.length; i++) {
            ((android.widget.ImageView) views[i]).setImageResource(i == chosen ? chosenSwatches[i] : swatches[i]);
        }
    }

    /**
     * Shows the font size (kept within the reading sizes) and, when it changes, stores it for the
     * next books and lays the page out again.
     */
    private void setFontSizeValue(int fontSize) {
        fontSize = Math.max((int) DensityUtil.getDimension(this, R.dimen.reading_min_text_size_new),
                Math.min((int) DensityUtil.getDimension(this, R.dimen.reading_max_text_size), fontSize));
        viewHolder.fontSizeText.setText(String.valueOf(fontSize));
        viewHolder.fontSeekBar.setProgress((fontSize - FONT_SIZE_BASE) / 2);
        if (fontSize != ReaderSettings.getInstance().getFontSize()) {
            ReaderSettings.getInstance().setFontSpSize(fontSize);
            readController.setTextSize(DensityUtil.spToPx(this, fontSize));
        }
    }

    /** The answer to buying the offered chapter: bought, the book is loaded again with its text. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBuyChapter(BuyBookRespBean resp) {
        if (!("ReadBookActivity" + bookId).equals(resp.getTag()) || readController == null) {
            return;
        }
        if (resp.getCode() == 0) {
            readController.reload();
        } else if (resp.getCode() == -3) {
            ToastUtil.showToast(getApplicationContext(), R.string.network_exception_tips);
        } else {
            ToastUtil.showToast(getApplicationContext(), "购买失败，请稍后再试");
        }
    }

    /** Chapters bought or downloaded from the chapter list: a locked one of this book is loaded again with its text. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChapterListDownload(ChapterListDownloadEvent event) {
        if (readController == null) {
            return;
        }
        for (List<Integer> ids : Arrays.asList(event.getBoughtChapterIds(), event.getDownloadedChapterIds())) {
            for (int id : ids == null ? Collections.<Integer>emptyList() : ids) {
                if (readController.isLocked(id)) {
                    readController.reload();
                    return;
                }
            }
        }
    }

    /** Tells the shelf where the user stopped reading the book. */
    @Override
    protected void onPause() {
        BookReadStatusModel status = BookCachePresenter.getInstance().getReadStatus(bookId);
        if (status != null) {
            ReadProgressChangedEvent changeEvent = new ReadProgressChangedEvent("ReadBookActivity", "BookShelfFragment");
            changeEvent.setData(status);
            changeEvent.setBookid(bookId);
            EventBus.getDefault().post(changeEvent);
        }
        super.onPause();
    }
}
