package com.zennora.reader.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.novel.reader.lian.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zennora.reader.activity.BaseActivity;
import com.zennora.reader.activity.SignInActivity;
import com.zennora.reader.adapter.BookshelfAdapter;
import com.zennora.reader.adapter.GridSpacingItemDecoration;
import com.zennora.reader.adapter.ListSpacingItemDecoration;
import com.zennora.reader.adapter.ShelfListItemDecoration;
import com.zennora.reader.analytics.EventReporter;
import com.zennora.reader.audio.AudioPlayerManager;
import com.zennora.reader.bean.ReadDownloadAdConfigBean;
import com.zennora.reader.bean.ShelfNodeDataWraper;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.db.BookShelfDao;
import com.zennora.reader.dialog.BalanceDialog;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.download.DownloadProgressListener;
import com.zennora.reader.event.StatParams;
import com.zennora.reader.listener.ShelfEventListener;
import com.zennora.reader.mvp.model.RespBean.BookshelfRecommendRespBean;
import com.zennora.reader.mvp.presenter.BookShelfDataManager;
import com.zennora.reader.mvp.presenter.ChapterListPresenter;
import com.zennora.reader.mvp.presenter.DownloadManager;
import com.zennora.reader.mvp.presenter.PreloadManager;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.ReadConfigUtil;
import com.zennora.reader.util.ReaderPrefs;
import com.zennora.reader.util.StringUtil;
import com.zennora.reader.util.UserUtils;
import com.zennora.reader.view.CustomDialogViewGroup;
import com.zennora.reader.view.NewChapterBatchSubscribeView;
import com.zennora.reader.view.NewEpubSubscribeView;
import com.zennora.reader.view.SimpleGestureListener;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.WKRecyclerView;
import com.zennora.reader.view.WKTextView;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bookshelf tab. It shows the stored books in grid or list layout, handles the toolbar actions and
 * the hot-reading side panel, and sends the shelf's show and click statistics.
 */
public class BookshelfFragment extends BaseFragment
        implements BookshelfAdapter.ItemClickListener, BookshelfAdapter.ItemLongClickListener, StateView.StateListener,
        StateView.RetryListener, com.scwang.smartrefresh.layout.d.c_2, com.scwang.smartrefresh.layout.d.a,
        View.OnClickListener, ShelfEventListener, BookshelfAdapter.RecommendListener, BookshelfAdapter.HeaderListener,
        DownloadProgressListener {

    private LoadingDialog dataLoader;
    private WKTextView signInButtonText;
    private TextView actionText;
    private BaseActivity.TouchEventListener activityCallback;
    private GestureDetector gestureDetector;
    ReadDownloadAdConfigBean downloadAdConfig;
    private long lastLoadTime;
    private long createTime;
    private ActionCallback panelListener;
    private boolean isFragmentVisible;
    private boolean bannerStatReported;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private TextView titleText;
    private BookshelfAdapter shelfAdapter;
    private TextView bottomTextView;
    private SmartRefreshLayout refreshLayout;
    private WKRecyclerView recyclerView2;
    private GridLayoutManager gridLayoutManager;
    private Context context;
    private List<BookShelfModel> shelfBooks;
    private boolean gridMode;
    private CustomDialogViewGroup dialogGroup;
    /**
     * The creation time makes the tag differ between instances of this fragment.
     */
    private String voucherTag = "VOUCHER_TAG_EPUB" + System.currentTimeMillis();
    private GridSpacingItemDecoration itemDecoration = null;
    private ListSpacingItemDecoration listItemDecoration = null;
    private boolean isEditMode = false;
    private boolean isLoading = false;
    private NewChapterBatchSubscribeView batchSubscribeView = null;
    private boolean isBatchSubscribing = false;
    private NewEpubSubscribeView epubSubscribeView = null;
    private boolean isEpubSubscribing = false;
    private String pendingAction = null;
    private BalanceDialog balanceDialog = null;
    private BookShelfModel selectedBook = null;
    private boolean isFirstResume = true;
    private DeepLinkTimeoutTask deepLinkTimeoutTask = null;
    /**
     * Bound to the main looper, so anything posted runs on the UI thread whichever thread posts
     * it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean needRefresh = true;
    private int currentStatus = -1;

    /**
     * Told when the side panel managed by dialogGroup opens or closes.
     */
    public interface ActionCallback {

        void onPanelShown();

        void onPanelHidden();
    }

    /**
     * Stat failures are swallowed. The book count is 0 while the adapter does not exist yet.
     */
    private void reportShelfShow() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("booknum", shelfAdapter == null ? 0 : shelfAdapter.getBookCount());
            StatManager.getInstance().onCustomEvent(getExtSourceId(), getStatPrefix(), null, "wkr27010101", -1, null, System.currentTimeMillis(), obj);
        } catch (Exception e_2) {
        }
    }

    /**
     * Does nothing unless a subscribe view was marked as showing. The flag is cleared even when
     * the view is null.
     */
    private void dismissEpubSubscribe() {
        if (isEpubSubscribing) {
            if (epubSubscribeView != null) {
                epubSubscribeView.hide(null);
            }
            isEpubSubscribing = false;
        }
    }

    /**
     * Sends the same book count as reportShelfShow, plus the fixed shelf type and getShelfIndex().
     * Any exception is swallowed.
     */
    private void reportShelfType() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("book_num", shelfAdapter == null ? 0 : shelfAdapter.getBookCount());
            obj.put("bookshelf_type", "1");
            obj.put("n", getShelfIndex());
            StatManager.getInstance().onCustomEvent(getExtSourceId(), getStatPrefix(), null, "wkr27010131", -1, query(), System.currentTimeMillis(), obj);
        } catch (Exception e_2) {
        }
    }

    private void initRecycler() {
        gridMode = ReaderSettings.getInstance().isGridMode();
        // recyclerView and recyclerView2 refer to the same view from here on.
        recyclerView = recyclerView2;
        // Twelve spans divide evenly by 2, 3, 4 and 6, so item span sizes of 6, 4, 3 or 2 give
        // rows of 2, 3, 4 or 6 columns.
        gridLayoutManager = new GridLayoutManager(context, 12);

        itemDecoration = new GridSpacingItemDecoration(context, DensityUtil.dp2px(16.0F), DensityUtil.dp2px(16.0F));
        listItemDecoration = new ShelfListItemDecoration(getContext(), DensityUtil.dp2px(21.0F), DensityUtil.dp2px(16.0F)) {
            // Returns -1 for every span count, so this decoration never uses a spacing derived
            // from spanCount.
            @Override
            protected int getItemSpacing(int spanCount) {
                return -1;
            }
        };

        itemDecoration.init();
        refreshLayout.X(this);
        refreshLayout.V(this);

        jumpToPendingTarget();
        DownloadManager.getInstance().register(this);
        downloadAdConfig = ReadConfigUtil.getDownloadAdConfig();
    }

    private void reportStatusChange(int arg) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("status", arg);
            obj.put("booknum", shelfAdapter == null ? 0 : shelfAdapter.getBookCount());
            StatManager.getInstance().onCustomEvent(getExtSourceId(), getStatPrefix(), null, "wkr2701099", -1, null, System.currentTimeMillis(), obj);
        } catch (Exception e_2) {
        }
        // Set outside the try, so the status is recorded even when building or sending the report
        // throws.
        currentStatus = arg;
    }

    private void loadShelfData() {
        // Set before any request starts, so callers see the shelf as loading from the first call.
        isLoading = true;
        ChapterListPresenter.getInstance().requestData(getRequestTag());
        BookShelfDataManager.getInstance().syncBookshelf(1, true, true);
        List<BookShelfModel> allBooks = BookShelfDao.getInstance().getAllBooks();
        // Refreshes locally only when the database returns null or at most three books and nothing
        // is shown yet. For example, 3 stored books with an empty adapter refresh, but 4 do not.
        if (null == allBooks || allBooks.size() <= 3) {
            if (shelfAdapter == null || shelfAdapter.isEmpty()) {
                refreshBookshelfData(false);
            }
        }
        toggleEditMode();
    }

    private void reportRecommendClick(ShelfNodeDataWraper data) {
        // Requires data.getData() to be a BookshelfRecommendRespBean.DataBean with a non-null feed
        // style. Otherwise the cast or the getTitle call throws.
        BookshelfRecommendRespBean.DataBean dataBean = (BookshelfRecommendRespBean.DataBean) data.getData();
        BookshelfRecommendRespBean.FeedStyleModel styleModel = dataBean.getFeed_style();
        StatParams params = StatParams.create();
        params.put("title", styleModel.getTitle());
        params.put("view_type", dataBean.getItemViewType());
        params.put("upack", dataBean.getUpack_rec_id());
        params.put("cpack", dataBean.getCpack_uni_rec_id());
        params.put("feedID", styleModel.getId());
        StatManager.getInstance().onShowEvent(getExtSourceId(), getStatPrefix(), "wkr1015", "wkr101503", -1, query(), System.currentTimeMillis(), styleModel.getBook_id(), params);
    }

    private void openPanel(String s_2) {
        showTip(s_2, false);
    }

    /**
     * Reads gridMode, so initRecycler must run first. Otherwise the adapter starts in list mode,
     * from the field's default of false.
     */
    private void initAdapter() {
        shelfAdapter = new BookshelfAdapter(BookshelfFragment.this.getContext(), canShowHeaderAd());

        // Show type 2 is the grid layout and 1 is the list, matching the gridMode flag.
        if (gridMode) {
            shelfAdapter.setShowType(2);
        } else {
            shelfAdapter.setShowType(1);
        }
        postAutoRefresh();
        updateRefreshEnabled();
        shelfAdapter.setItemClickListener(this);
        shelfAdapter.setItemLongClickListener(this);
        shelfAdapter.setRecommendListener(this);
        shelfAdapter.setHeaderListener(this);
    }

    private void reportNewUserRec(int startFlag, int adShow) {
        try {
            long now = System.currentTimeMillis();
            long recCostTime = now - lastLoadTime;
            JSONObject obj = new JSONObject();
            obj.put("newuser_rec_style", "1");
            obj.put("type", startFlag);
            obj.put("dis_newuser_rec", adShow);
            // duration is 0 when startFlag is 2. Otherwise it is the time since reportNewUserStart
            // set lastLoadTime: started at 10,000 ms and reported at 12,500 ms gives 2,500.
            obj.put("duration", startFlag == 2 ? 0L : recCostTime);
            StatManager.getInstance().onCustomEvent(getExtSourceId(), getStatPrefix(), null, "wkr27010145", -1, null, System.currentTimeMillis(), obj);
        } catch (Exception e_2) {
        }
    }

    private void initDialogListener() {
        // Kept final so the panel callbacks pick the same fragment type as the preload chose here,
        // even if the preference changes while the panel is open.
        final int style = ReaderPrefs.getHotReadingClassificationSwitch();
        if (style == 0) {
            PreloadManager.getInstance().loadHotReadingList();
        } else {
            PreloadManager.getInstance().loadHotReadingCategories();
        }
        dialogGroup.setOnShowOrHideListener(new CustomDialogViewGroup.OnShowOrHideListener() {
            @Override
            public void onHide(boolean isShowFromLeft) {
                if (panelListener != null) {
                    panelListener.onPanelHidden();
                }
                Fragment f_2 = null;
                if (style == 0) {
                    f_2 = getChildFragmentManager().findFragmentByTag(HotReadingFragment.class.getSimpleName());
                } else {
                    f_2 = getChildFragmentManager().findFragmentByTag(HotReadingCategoryFragment.class.getSimpleName());
                }
                // Only a hide from the left removes the child. onShow adds one only when the panel
                // does not come from the left.
                if (isShowFromLeft && f_2 != null) {
                    // commitAllowingStateLoss lets this run after the host has saved its state
                    // without throwing IllegalStateException.
                    getChildFragmentManager().beginTransaction().remove(f_2).commitAllowingStateLoss();
                }
            }

            @Override
            public void onShow(boolean isShowFromLeft) {
                if (!isShowFromLeft) {
                    if (panelListener != null) {
                        panelListener.onPanelShown();
                    }
                    if (style == 0) {
                        final HotReadingFragment hotReadingDialogFragment2 = HotReadingFragment.newInstance(getStatPrefix());
                        getChildFragmentManager().beginTransaction().replace(dialogGroup.getContainerID(), hotReadingDialogFragment2, HotReadingFragment.class.getSimpleName()).commitAllowingStateLoss();
                        hotReadingDialogFragment2.setOnCloseListener(new HotReadingFragment.OnCloseListener() {
                            @Override
                            public void onCloseClick() {
                                dialogGroup.dismiss();
                            }
                        });
                    } else {
                        final HotReadingCategoryFragment hotReadingDialogFragment = HotReadingCategoryFragment.newInstance(getStatPrefix());
                        getChildFragmentManager().beginTransaction().replace(dialogGroup.getContainerID(), hotReadingDialogFragment, HotReadingCategoryFragment.class.getSimpleName()).commitAllowingStateLoss();
                        hotReadingDialogFragment.setOnCloseListener(new HotReadingCategoryFragment.OnCloseListener() {
                            @Override
                            public void onCloseClick() {
                                dialogGroup.dismiss();
                            }
                        });
                    }
                    // Marked as shown only in the branch that actually inserted the hot-reading
                    // fragment.
                    ReaderPrefs.updateHotReadingDialogStats(UserUtils.getUserId(), true);
                    PreloadManager.getInstance().setHotReadingShown(true);
                }
            }
        });
        actionText.setOnClickListener(this);
        AudioPlayerManager.registerListener(audioListener);
    }

    private void reportClick(String s_2) {
        try {
            JSONObject obj = new JSONObject();
            // shelfAdapter is not null-checked here. If it is still null, the exception is
            // swallowed by the catch below and no event is sent.
            obj.put("type", shelfAdapter.getShowType());
            StatManager.getInstance().onCustomEvent(getExtSourceId(), getStatPrefix(), null, s_2, -1, null, System.currentTimeMillis(), obj);
        } catch (Exception e_2) {
        }
    }

    /**
     * Same rule as dismissEpubSubscribe: acts only while the flag is set, and clears the flag
     * whether or not the view exists.
     */
    private void dismissBatchSubscribe() {
        if (isBatchSubscribing) {
            if (batchSubscribeView != null) {
                batchSubscribeView.hide(null);
            }
            isBatchSubscribing = false;
        }
    }

    private void initGesture() {
        // Created lazily, so repeated calls reuse the same detector and listener instances.
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(getContext(), new SimpleGestureListener("BookshelfFragment"));
        }
        if (activityCallback == null) {
            activityCallback = new BaseActivity.TouchEventListener() {
                @Override
                public void onDispatchTouchEvent(MotionEvent ev) {
                    // The listener receives every touch the activity dispatches, so touches are
                    // ignored while this fragment is not visible.
                    if (!BookshelfFragment.this.isVisible()) {
                        return;
                    }
                    gestureDetector.onTouchEvent(ev);
                }
            };
        }
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).addTouchEventListener(activityCallback);
        }
    }

    private void reportNewUserStart(String strategy_id) {
        try {
            // Stored before the JSON is built, so the start time is kept even if the report itself
            // fails.
            lastLoadTime = System.currentTimeMillis();
            JSONObject obj = new JSONObject();
            obj.put("newuser_rec_style", "1");
            StatManager.getInstance().onCustomEvent(getExtSourceId(), getStatPrefix(), null, "wkr27010144", -1, null, System.currentTimeMillis(), obj);
        } catch (Exception e_2) {
        }
    }

    /**
     * Each toolbar action is wired only when both its menu item and action view exist, so a
     * missing item is skipped.
     */
    private void initMenu() {
        toolbar.inflateMenu(R.menu.book_shelf_manage);
        MenuItem loginItem = toolbar.getMenu().findItem(R.id.action_signin);
        if (null != loginItem && null != loginItem.getActionView()) {
            loginItem.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatManager.getInstance().onClickEvent(getExtSourceId(), getStatPrefix(), "wkr106", "wkr10601", -1, query(), System.currentTimeMillis(), -1, null);
                    Intent intent = new Intent(getActivity(), SignInActivity.class);
                    intent.putExtra("sign_in_ext_source_id", "wkr10601");
                    startActivity(intent);
                }
            });
        }

        MenuItem searchItem = toolbar.getMenu().findItem(R.id.action_search);
        if (null != searchItem && null != searchItem.getActionView()) {
            StatManager.getInstance().onShowEvent(getExtSourceId(), getStatPrefix(), "wkr106", "wkr10607", -1, query(), System.currentTimeMillis(), -1, null);
            searchItem.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatManager.getInstance().onClickEvent(getExtSourceId(), getStatPrefix(), "wkr106", "wkr10607", -1, query(), System.currentTimeMillis(), -1, null);
                    ActivityNavigator.startSearchActivity(getContext());
                }
            });
        }

        MenuItem actionMore = toolbar.getMenu().findItem(R.id.action_more);
        if (null != actionMore && null != actionMore.getActionView()) {
            final ImageView ivMore = (ImageView) actionMore.getActionView().findViewById(R.id.ic_more);
            actionMore.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        JSONObject obj = new JSONObject();
                        JSONArray clicked_area = new JSONArray();

                        // The first entry is added only when shelfBooks holds books. The third is
                        // added only when ReadConfigUtil.isFlagEnabled() is false.
                        if (shelfBooks != null && !shelfBooks.isEmpty()) {
                            clicked_area.put("\u6279\u91cf\u7ba1\u7406");
                        }
                        clicked_area.put("\u6700\u8fd1\u9605\u8bfb");
                        boolean purchaseButtonVisible = !ReadConfigUtil.isFlagEnabled();
                        if (purchaseButtonVisible) {
                            clicked_area.put("\u81ea\u52a8\u8d2d\u4e70");
                        }

                        // Names the opposite layout: list_mode while in grid mode, grid_mode
                        // otherwise.
                        clicked_area.put(gridMode ? getString(R.string.list_mode) : getString(R.string.grid_mode));
                        obj.put("content", clicked_area);

                        StatManager.getInstance().onClickEvent(getExtSourceId(), getStatPrefix(), "wkr106", "wkr10604", -1, query(), System.currentTimeMillis(), -1, obj);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    showPopupMenu(ivMore);
                }
            });
        }

        MenuItem actionWifi = toolbar.getMenu().findItem(R.id.action_wifi);
        if (null != actionWifi && null != actionWifi.getActionView()) {
            actionWifi.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        StatManager.getInstance().onClickEvent(getExtSourceId(), getStatPrefix(), "wkr106", "wkr10603", -1, query(), System.currentTimeMillis(), -1, null);

                        // Launch the installed app directly, otherwise open its download page
                        Intent intent = null;
                        if (ClickUtils.isAppInstalled(getActivity(), "com.quararex.lantern.wifilocating")) {
                            intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.quararex.lantern.wifilocating");
                        }
                        // This also covers an installed package with no launch intent. If the
                        // configured download URL is empty, nothing opens.
                        if (null == intent) {
                            if (!StringUtil.isEmpty(ReaderSettings.getInstance().getWifiKeyDownloadUrl())) {
                                ActivityNavigator.openWebPage(getActivity(), ReaderSettings.getInstance().getWifiKeyDownloadUrl());
                            }
                        } else {
                            startActivity(intent);
                        }
                    } catch (Exception e_2) {
                        e_2.printStackTrace();
                    }
                }
            });
            // The item is hidden right after its click listener is attached.
            actionWifi.setVisible(false);
        }
        setupBenefitPhoneMenu();
    }

    private void reportRecommendShow(ShelfNodeDataWraper data, int index) {
        BookshelfRecommendRespBean.DataBean dataBean = (BookshelfRecommendRespBean.DataBean) data.getData();
        int bookId = dataBean.getId();
        // Items without a positive id are not reported at all.
        if (bookId > 0) {
            StatParams params = StatParams.create();
            params.put("shake_anim", data.isAnimWithShelf() ? 1 : 0);
            params.put("upack", dataBean.getUpack_rec_id());
            params.put("cpack", dataBean.getCpack_uni_rec_id());
            params.put("position", shelfAdapter.getRecommendPosition(index));
            params.put("view_type", data.getItemViewType());
            // An empty score or one of 0 or below counts as no grade. For example, "4.5" is shown
            // but "0" is not.
            boolean isShowBookGrade = !StringUtil.isEmpty(dataBean.getScore_num()) && Double.valueOf(dataBean.getScore_num()) > 0;
            params.put("is_show_book_grade", isShowBookGrade);
            params.put("book_grade", dataBean.getScore_num());
            boolean isShowBookTag = !StringUtil.isEmpty(dataBean.getTag_text());
            params.put("is_show_book_tag", isShowBookTag);
            params.put("book_tag", dataBean.getTag_text());
            params.put("is_ad_desc", dataBean.is_ad_desc());
            if (dataBean.hasBookTags()) {
                params.put("book_tag_ids", dataBean.getBookTagsIds());
            }
            // Local preload books report under wkr1014/wkr101401 and all others under
            // wkr1015/wkr101501. Each one goes to both EventReporter and StatManager.
            if (data.isLocalPreloadBook()) {
                EventReporter.getInstance().report("native", getExtSourceId(), getStatPrefix(), "wkr1014", "wx_user_event", -1, query(), System.currentTimeMillis(), "wkr101401", params);
                StatManager.getInstance().onShowEvent(getExtSourceId(), getStatPrefix(), "wkr1014", "wkr101401", -1, query(), System.currentTimeMillis(), bookId, params);
            } else {
                EventReporter.getInstance().report("native", getExtSourceId(), getStatPrefix(), "wkr1015", "wx_user_event", -1, query(), System.currentTimeMillis(), "wkr101501", params);
                StatManager.getInstance().onShowEvent(getExtSourceId(), getStatPrefix(), "wkr1015", "wkr101501", -1, query(), System.currentTimeMillis(), bookId, params);
            }
        }
    }
}
