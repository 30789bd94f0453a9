/*
 * Shows the reading history as a paged, pull-to-refresh list with an edit mode for selecting and
 * deleting rows. Pages are requested from BookCachePresenter.loadBookHistory and come back as
 * BookHistoryListEvent: the "init_tag" tag replaces the list and "init_load_more" appends to it.
 * pageOffset counts the rows held, so it is the offset for the next request. Row taps either open
 * the reader or add the book to the shelf, and shelf results arrive as AddShelfCodeRespBean.
 * Delete results arrive as BookHistoryDeleteEvent, which removes rows or schedules a delayed
 * reload. Most user actions also send a click or exposure record to StatManager.
 */
package com.zennora.reader.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zennora.reader.adapter.BookHistoryAdapter;
import com.zennora.reader.adapter.BookListDivider;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.manager.RecommendManager;
import com.zennora.reader.database.model.BookHistoryModel;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.database.model.RecommendModel;
import com.zennora.reader.event.BookHistoryDeleteEvent;
import com.zennora.reader.event.BookHistoryListEvent;
import com.zennora.reader.mvp.presenter.BookCachePresenter;
import com.zennora.reader.mvp.presenter.BookShelfDataManager;
import com.zennora.reader.mvp.model.RespBean.AddShelfCodeRespBean;
import com.zennora.reader.stat.EventTracker;
import com.zennora.reader.stat.StatCodes;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.NetworkUtil;
import com.zennora.reader.util.ReaderPrefs;
import com.zennora.reader.util.StringUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.view.ExposureScrollListener;
import com.zennora.reader.view.StateView;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own refresh/load-more listener, click listener for the bottom bar, retry listener
 * for the state view and callback target for the adapter rows.
 */
public class NewBookHistoryActivity extends BaseActivity implements com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener, View.OnClickListener, StateView.StateListener, BookHistoryAdapter.Listener {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private StateView stateView;
    private ProgressBar progressBar;
    private LinearLayoutManager layoutManager;
    private BookHistoryAdapter historyAdapter;
    /**
     * Rows currently loaded. It is reset to 0 before every first-page load, grows by each page's
     * size and drops by one for each single-row delete.
     */
    private int pageOffset = 0;
    /**
     * Rows requested per page, for both the first load and each load-more.
     */
    private int pageSize = 10;
    private boolean isEditMode;
    private List<BookHistoryModel> historyList;
    /**
     * Set when a shelf add succeeded while a permission request is still open. The first
     * permission callback to run clears it and shows the success toast, so the toast appears once.
     */
    private boolean shelfAddPending = false;
    private HistoryReloadTask reloadTask;
    /**
     * Delay in milliseconds before a reload that follows a delete. A newer delete cancels the
     * pending task, so deletes that arrive close together end in a single reload.
     */
    private int reloadDelay = 1000;
    /**
     * Static, so it is shared by every instance. removeCallbacksAndMessages(null) in onDestroy
     * clears whatever any instance has posted to it, including the delayed scroll from
     * onReadNowClick.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private TextView manageButton;
    private LinearLayout buttonLayout;
    private LinearLayout selectAllLayout;
    private TextView selectAllText;
    private LinearLayout deleteLayout;
    private AppCompatCheckBox selectAllCheckBox;
    private View bottomDivider;

    private Toolbar toolbar;

    /**
     * Reports one wkr1401 exposure record for each item position that the scroll listener reports,
     * tagged with the current edit-mode flag. Positions outside the adapter's range and null items
     * are skipped, and any failure is only printed.
     */
    private ExposureScrollListener exposureTracker = new ExposureScrollListener(new ExposureScrollListener.ExposureListener() {
        @Override
        public void onItemExposed(int position) {
            //曝光埋点 wkr1401
            try {
                if (historyAdapter == null || position < 0) return;
                if (position >= historyAdapter.getItemCount()) return;
                BookHistoryModel item = historyAdapter.getItem(position);
                if (item == null) return;
                JSONObject dataJson = new JSONObject();
                dataJson.put("is_edit_mode", isEditMode);
                dataJson.put("ab_status", 1);
                StatManager.getInstance().onClickEvent(getExtSourceId(), getPageCode(), "wkr1401", null,
                        -1, query(), System.currentTimeMillis(), item.book_id, dataJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    });

    /**
     * Runs on the application's main handler after a delete. It holds the activity weakly so the
     * pending post does not keep a closed screen alive, and it does nothing once the activity is
     * finishing or destroyed.
     */
    private static class HistoryReloadTask  implements Runnable {
        private final WeakReference<NewBookHistoryActivity> activityRef;
        HistoryReloadTask(NewBookHistoryActivity activity) { activityRef = new WeakReference<>(activity); }
        @Override public void run() {
            try {
                NewBookHistoryActivity activity = activityRef.get();
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
                // It always reloads from offset 0, resetting pageOffset first. The "init_tag" tag
                // makes the result replace the list instead of appending to it.
                activity.pageOffset = 0;
                BookCachePresenter.getInstance().loadBookHistory(activity.pageOffset, activity.pageSize, "init_tag");
            } catch (Throwable ignore) {
            }
        }
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }


    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Order matters: views must exist before initData, because initData binds the toolbar and
     * builds the recycler. initBookHistory is called in between.
     */
    @Override
    protected void initContent() {
        initView();
        BookCachePresenter.getInstance().initBookHistory();
        initData();
    }

    @Override
    protected String getPageCode() {
        return "wkr14";
    }


    /**
     * Linear scan of the adapter's list for the first row with this book_id, skipping null
     * entries. It returns -1 when nothing matches or the list is null, and callers treat -1 as
     * "row not shown".
     */
    private  int findPositionByBookId(int bookId) {
        List<BookHistoryModel> list = historyAdapter.getList();
        for (int i = 0; list != null && i < list.size(); i++) {
            if (list.get(i) == null) continue;
            if (bookId == (list.get(i).book_id)) return i;
        }
        return -1;
    }

    @Override
    public void onPermissionsGranted(int requestCode, String perm) {
        super.onPermissionsGranted(requestCode, perm);
        // 0x7da is the request code that onItemClick uses for the shelf-add permission request.
        // Any other request is left to the superclass.
        if (shelfAddPending && requestCode == 0x7da) {
            shelfAddPending = false;
            ToastUtil.showToast(this, getString(R.string.add_shelf_success));
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, String perm) {
        super.onPermissionsDenied(requestCode, perm);
        // Takes the same path as the granted case, so the success toast is shown whether or not
        // the permission is given.
        if (shelfAddPending && requestCode == 0x7da) {
            shelfAddPending = false;
            ToastUtil.showToast(this, getString(R.string.add_shelf_success));
        }
    }

    @Override
    void onPermissionsDone() {
        super.onPermissionsDone();
        // This check does not look at the request code, so any finished permission flow releases a
        // pending toast.
        if (shelfAddPending) {
            shelfAddPending = false;
            ToastUtil.showToast(context, getString(R.string.add_shelf_success));
        }
    }

    @Override
    public void onEmptyClick() {
        // Tapping the empty state opens the bookstore through a deep link.
        ActivityNavigator.openUrl(this, "wkwnreader://app/go/bookstore");
    }

    private void hideProgress() {
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on every initData, including pull-to-refresh and retry. Each run builds a new layout
     * manager and adapter, so selection state held by the old adapter is dropped.
     */
    private void setupRecyclerView() {
        // The divider and exposure listener go on the RecyclerView itself, which lasts across
        // runs. They are attached only on the first run, while layoutManager is still null; on a
        // second refresh firstSetup is false, so a second divider is not stacked on the first.
        boolean firstSetup = layoutManager == null;
        layoutManager = new LinearLayoutManager(this);
        BookListDivider divider = new BookListDivider(context);
        if (firstSetup) recyclerView.addItemDecoration(divider);
        historyAdapter = new BookHistoryAdapter(this);
        historyAdapter.setListener(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(historyAdapter);
        stateView.hide();
        recyclerView.setVisibility(View.VISIBLE);
        refreshLayout.setOnRefreshLoadMoreListener(this);
        if (firstSetup) recyclerView.addOnScrollListener(exposureTracker);
    }

    private boolean isReadHistoryEnabled() {
        // Whether read-history actions should ask for a runtime permission, taken from the
        // phone-access config.
        return ReaderSettings.getInstance().getPhoneAccessConfig().isEnableWithReadHistory();
    }

    /**
     * Sends a wkr1401 click record with the given action code, carrying the book's id and name as
     * JSON.
     */
    private void reportBookClickStat(String action, int bookId, String bookName) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("book_id", bookId);
            jo.put("book_name", bookName);
            StatManager.getInstance().onClickEvent(getExtSourceId(), getPageCode(), "wkr1401", action, -1, query(), System.currentTimeMillis(), bookId, jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * reloadTask is posted to the application's handler, not to the static mainHandler, so it has
     * to be removed explicitly here. Otherwise a pending reload could still run after a new one
     * has been scheduled.
     */
    private void cancelReloadTask() {
        if (WKRApplication.getInstance().getMainHandler() != null &&  reloadTask != null) {
            WKRApplication.getInstance().getMainHandler().removeCallbacks(reloadTask);
        }
    }

    /**
     * Leaves edit mode: it updates the title, hides the divider and button bar, and tells the
     * adapter. Each view is null-checked because onDestroy also calls this.
     */
    private void exitEditMode() {
        isEditMode = false;
        updateTitle();
        if (bottomDivider != null) {
            bottomDivider.setVisibility(View.GONE);
        }
        if (buttonLayout != null) {
            buttonLayout.setVisibility(View.GONE);
        }
        if (historyAdapter != null) {
            historyAdapter.setEditMode(false);
        }
    }

    @Override
    public void onItemClick(int position, BookHistoryModel model, boolean isAddShelf) {
        String packageId = "";
        String requestId = "";
        RecommendModel recommendModel = RecommendManager.getInstance().getRecommend(model.book_id);
        if (recommendModel != null) {
            packageId = recommendModel.getCpack();
            requestId = recommendModel.getUpack();
        }
        int chapterId = 0;
        BookReadStatusModel model1 = BookCachePresenter.getInstance().getReadStatus(model.book_id);
        if (model1 != null)  chapterId = model1.chapter_id;
        StatManager.getInstance().setLastBlock("wkr1401");
        EventTracker.get().setEntranceCode(StatCodes.BOOK_HISTORY_PAGE.code, -1);
        // When isAddShelf is true the book is opened in the reader. When it is false the book is
        // added to the shelf, and it is also opened if the needGoReadRecentReading preference is
        // set.
        if (isAddShelf) {
            // Marks the row as just read, so it shows the "one second ago" text when the user
            // comes back.
            model.showTime = context.getString(R.string.browse_history_one_second_ago);
            ActivityNavigator.openReadBookChapterTrack(this, model.book_id, chapterId, requestId, packageId);
            //阅读页 点击埋点
            reportBookClickStat("wkr140103", model.book_id, model.book_name);
        } else {
            BookShelfDataManager.getInstance().addToShelf(model.book_id, true, "book_history",
                    getExtSourceId(), getPageCode(), requestId, packageId, true);
            //阅读或加书架 点击埋点
            if (ReaderPrefs.needGoReadRecentReading()) {
                model.showTime = context.getString(R.string.browse_history_one_second_ago);
                ActivityNavigator.openReadBookChapterTrack(this, model.book_id, chapterId, requestId, packageId);
                reportBookClickStat("wkr140105", model.book_id, model.book_name);
            } else {
                reportBookClickStat("wkr140104", model.book_id, model.book_name);
            }
            // The permission result is handled in the onPermissions* callbacks through
            // shelfAddPending, which handleshelfDetail sets when the shelf add succeeds.
            if (isReadHistoryEnabled()) {
                requestRuntimePermissions(new String[]{REQUIRED_PERMISSIONS[0]}, 0x7da);
            }
        }
    }

    /**
     * Only the positive button acts: it passes the adapter's current selection to
     * BookCachePresenter.deleteBooks. Cancel just closes the dialog.
     */
    private void showDeleteConfirm(String tip) {
        new AlertDialog.Builder(this)
                .setMessage(tip)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BookCachePresenter.getInstance().deleteBooks(historyAdapter.getSelectedList());
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    /**
     * Opens the book in the reader at its saved chapter, using the same recommendation and
     * read-status lookups as onItemClick. It then sends a wkr1401 click record with the edit-mode
     * flag.
     */
    @Override
    public void onReadNowClick(int position, BookHistoryModel model) {
        try {
            StatManager.getInstance().setLastBlock("wkr1401");
            EventTracker.get().setEntranceCode(StatCodes.BOOK_HISTORY_PAGE.code, -1);
            model.showTime = context.getString(R.string.browse_history_one_second_ago);
            int chapterId = 0;
            BookReadStatusModel statusModel = BookCachePresenter.getInstance().getReadStatus(model.book_id);
            if (statusModel != null) chapterId = statusModel.chapter_id;
            String packageId = "";
            String requestId = "";
            RecommendModel recommendModel = RecommendManager.getInstance().getRecommend(model.book_id);
            if (recommendModel != null) {
                packageId = recommendModel.getCpack();
                requestId = recommendModel.getUpack();
            }
            ActivityNavigator.openReadBookChapterTrack(context, model.book_id, chapterId, requestId, packageId);
            if (model != null) {
                JSONObject dataJson = new JSONObject();
                dataJson.put("is_edit_mode", isEditMode);
                dataJson.put("ab_status", 1);
                StatManager.getInstance().onClickEvent(getExtSourceId(), getPageCode(), "wkr1401", null,
                        -1, query(), System.currentTimeMillis(), model.book_id, dataJson);
            }
            // Scrolls back to the tapped row after 200 ms. The runnable captures position and
            // recyclerView and is cleared in onDestroy.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollToPosition(position);
                }
            }, 200);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the select-all controls in step with the adapter. They are checked only when the
     * selected count equals the item count: with 3 rows and 3 selected they are checked, with 2
     * selected they are not.
     */
    @Override
    public void onItemSelectChanged(int position,View view, BookHistoryModel model, boolean isChecked) {
        updateTitle();
        if (historyAdapter.getItemCount() == historyAdapter.getSelectedList().size()) {
            selectAllCheckBox.setChecked(true);
            selectAllText.setSelected(true);
        } else {
            selectAllCheckBox.setChecked(false);
            selectAllText.setSelected(false);
        }
    }

    /**
     * 格式化显示时间
     */
    private void formatShowTimes(List<BookHistoryModel> models) {
        // Replaces each model's showTime in place with a display string built from its raw time.
        // The list must be non-null, which both callers check first.
        for (int i = 0; i < models.size(); i++) {
            models.get(i).showTime = StringUtil.formatReadTime(models.get(i).time);
        }
    }

    /**
     * In edit mode with an adapter present, the title shows the selected count, for example
     * "已选(3)". In every other case it shows the browse-history string.
     */
    private void updateTitle() {
        if (isEditMode) {
            if (historyAdapter != null) {
                int size = historyAdapter.getSelectedList().size();
                String title = "已选(" + size + ")";
                setToolbarTitle(title);
            } else {
                String title = getString(R.string.browse_history);
                setToolbarTitle(title);
            }
        } else {
            String title = getString(R.string.browse_history);
            setToolbarTitle(title);
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        initData();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Requests the next page starting at the current row count.
        BookCachePresenter.getInstance().loadBookHistory(pageOffset, pageSize, "init_load_more");
    }

    @Override
    public void onRetry() {
        // Shows the loading state until the first-page result replaces it.
        stateView.showLoading();
        initData();
    }

    private void showProgress() {
        if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reacts to a shelf-add result whose custom data is a BookShelfModel. Only code 0 changes
     * anything: the matching row's shelf button is marked selected and relabelled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleshelfDetail(AddShelfCodeRespBean respBean) {
        BookShelfModel itemData = (BookShelfModel) respBean.getCustomData();
        if (itemData == null) return;
        if (respBean.getCode() == 0) {
            // If the row is off-screen or not in the list, findViewByPosition returns null and
            // nothing is updated, including the toast.
            View view = layoutManager.findViewByPosition(findPositionByBookId(itemData.book_id));
            if (view == null) return;
            TextView addshelf = view.findViewById(R.id.iv_recent_read_add_shelf);
            if (addshelf == null) return;
            addshelf.setSelected(true);
            // Uses the label from preferences when one is set, and the "continue reading" string
            // otherwise.
            String text = StringUtil.isEmpty(ReaderPrefs.getRecentReadingAddedShelfText()) ?
                    context.getString(R.string.continueRead) : ReaderPrefs.getRecentReadingAddedShelfText();
            addshelf.setText(text);
            // Toasts now when no permission is needed or it is already held. Otherwise the toast
            // waits until a permission callback clears shelfAddPending.
            if (!isReadHistoryEnabled() || hasPermission(REQUIRED_PERMISSIONS[0])) {
                ToastUtil.showToast(context, getString(R.string.add_shelf_success));
            } else {
                shelfAddPending = true;
            }
        }
    }

    /**
     * Handles page results. The data is cast without a check to a list of BookHistoryModel.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookHistoryList(BookHistoryListEvent event) {
        hideProgress();
        historyList = (List<BookHistoryModel>) event.getData();
        if ("init_tag".equals(event.getTag())) {
            // An empty first page shows retry when offline and no-data when online; leaving edit
            // mode happens only in the online case. Both cases hide the list and the manage
            // button.
            if (historyList == null || historyList.isEmpty()) {
                if (!NetworkUtil.isNetworkConnected(WKRApplication.getInstance())) {
                    stateView.showRetry();
                } else {
                    stateView.showNoData();
                    exitEditMode();
                }
                recyclerView.setVisibility(View.GONE);
                manageButton.setVisibility(View.GONE);
                refreshLayout.finishRefresh();
                return;
            }
            formatShowTimes(historyList);
            stateView.hide();
            manageButton.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            // For example, a first page of 10 rows sets pageOffset to 10, so the next load-more
            // asks from offset 10.
            pageOffset += historyList.size();
            // Exposure tracking is reset before the new data is set.
            exposureTracker.reset(recyclerView);
            historyAdapter.setData(historyList);
            // Re-enables load-more in case an earlier empty page turned it off.
            refreshLayout.setNoMoreData(false);
            refreshLayout.finishRefresh();
        } else if ("init_load_more".equals(event.getTag())) {
            // A null page is ignored. An empty page is still appended, and it is the only case
            // that calls setNoMoreData(true).
            if (historyList == null) return;
            formatShowTimes(historyList);
            pageOffset += historyList.size();
            historyAdapter.addData(historyList);
            if (historyList.size() == 0) {
                refreshLayout.setNoMoreData(true);
            }
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * Handles delete results. A book id of -1 means the whole history was cleared; any other id
     * removes that one row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDeleteHistory(BookHistoryDeleteEvent event) {
        Handler handler = WKRApplication.getInstance().getMainHandler();
        if (event.getBookId() == -1) {//清空
            // Clearing empties the selection, resets the title and select-all controls, and sets
            // pageOffset to 0 whether or not a reload follows.
            historyAdapter.getSelectedList().clear();
            updateTitle();
            selectAllCheckBox.setChecked(false);
            selectAllText.setSelected(false);
            pageOffset = 0;
            if (event.isDelete()) {//点击删除才重新加载
                // With a handler, the progress bar is shown and any pending reload is replaced by
                // a new one after reloadDelay. Without a handler, the first page is requested at
                // once.
                if (handler != null) {
                    showProgress();
                    cancelReloadTask();
                    reloadTask = new HistoryReloadTask(this);
                    WKRApplication.getInstance().getMainHandler().postDelayed(reloadTask, reloadDelay);
                } else {
                    BookCachePresenter.getInstance().loadBookHistory(pageOffset, pageSize, "init_tag");
                }
            }
        } else {
            List<BookHistoryModel> data = historyAdapter.getList();
            int index = findPositionByBookId(event.getBookId());
            // A book that is not in the list changes nothing.
            if (index == -1) return;
            if (data != null && data.size() > 0) {
                // A selected row is removed from the selection first, so the title count and
                // select-all state stay correct.
                if (historyAdapter.getSelectedList().contains(data.get(index))) {
                    historyAdapter.getSelectedList().remove(data.get(index));
                    updateTitle();
                    selectAllCheckBox.setChecked(false);
                    selectAllText.setSelected(false);
                }
                // Removes the row from the list the adapter returned and redraws. Decrementing
                // pageOffset keeps the next load-more from skipping a row: with 10 rows loaded and
                // one deleted, the next page starts at 9.
                data.remove(index);
                pageOffset--;
                historyAdapter.notifyDataSetChanged();
            }
            // Once the last row is gone, the history is reloaded from the start, in the same way
            // as a clear-all.
            if (data == null || data.isEmpty()) {
                pageOffset = 0;
                if (event.isDelete()) {
                    if (handler != null) {
                        showProgress();
                        cancelReloadTask();
                        reloadTask = new HistoryReloadTask(this);
                        WKRApplication.getInstance().getMainHandler().postDelayed(reloadTask, reloadDelay);
                    } else {
                        BookCachePresenter.getInstance().loadBookHistory(pageOffset, pageSize, "init_tag");
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to the state view, which may have started the settings screen for
        // its retry flow.
        stateView.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Binds the toolbar, resets the title and offset, requests the first page with "init_tag",
     * then rebuilds the recycler.
     */
    private void initData() {
        setSupportActionBar(toolbar);
        updateTitle();
        pageOffset = 0;
        BookCachePresenter.getInstance().loadBookHistory(pageOffset, pageSize, "init_tag");
        setupRecyclerView();
    }

    /**
     * Binds the views. Select-all has three tap targets (the layout, the checkbox and the text),
     * and delete has three (the layout, the icon and the text); all of them go to onClick.
     */
    private void initView() {
        setContentView(R.layout.activity_book_history_new);
        progressBar = findViewById(com.kwad.sdk.R.id.loading_view);
        toolbar = findViewById(R.id.toolbar);
        refreshLayout = findViewById(R.id.srl_history);
        recyclerView = findViewById(R.id.recycler_history);
        stateView = findViewById(R.id.stateView);
        stateView.setStateListener(this);
        manageButton = findViewById(R.id.tv_history_manage);
        bottomDivider = findViewById(R.id.bottom_divider);
        buttonLayout = findViewById(R.id.button_layout);
        manageButton.setOnClickListener(this);
        selectAllLayout = findViewById(R.id.button_select_all);
        selectAllLayout.setOnClickListener(this);
        deleteLayout = findViewById(R.id.button_delete);
        deleteLayout.setOnClickListener(this);
        selectAllText = findViewById(R.id.tv_select_all);
        selectAllCheckBox = findViewById(R.id.cb_bottom);
        selectAllCheckBox.setOnClickListener(this);
        findViewById(R.id.tv_select_all).setOnClickListener(this);
        findViewById(R.id.iv_delete).setOnClickListener(this);
        findViewById(R.id.tv_delete).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                // Toggles edit mode, clears the select-all controls, tells the adapter and records
                // the new mode under wkr1402/wkr140202.
                case R.id.tv_history_manage:
                {
                    if (isEditMode) {
                        isEditMode = false;
                        bottomDivider.setVisibility(View.GONE);
                        buttonLayout.setVisibility(View.GONE);
                        updateTitle();
                    } else {
                        isEditMode = true;
                        bottomDivider.setVisibility(View.VISIBLE);
                        buttonLayout.setVisibility(View.VISIBLE);
                        updateTitle();
                    }
                    selectAllCheckBox.setChecked(false);
                    selectAllText.setSelected(false);
                    historyAdapter.setEditMode(isEditMode);
                    JSONObject jo = new JSONObject();
                    jo.put("is_edit_mode", isEditMode);
                    StatManager.getInstance().onClickEvent(getExtSourceId(), getPageCode(), "wkr1402", "wkr140202", -1, query(), System.currentTimeMillis(), -1, jo);
                }
                break;
                case R.id.button_select_all:
                case R.id.cb_bottom:
                case R.id.tv_select_all:
                {
                    // If every row is already selected, the tap clears the selection; otherwise it
                    // selects all. For example, with 5 rows and 2 selected, all 5 become selected.
                    if (historyAdapter.getSelectedList().size() == historyAdapter.getItemCount()) {
                        selectAllCheckBox.setChecked(false);
                        selectAllText.setSelected(false);
                        historyAdapter.clearSelection();
                    } else { //全选
                        selectAllCheckBox.setChecked(true);
                        selectAllText.setSelected(true);
                        historyAdapter.selectAll();
                    }
                    updateTitle();
                    JSONObject jo = new JSONObject();
                    jo.put("select_count", historyAdapter.getSelectedList().size());
                    StatManager.getInstance().onClickEvent(getExtSourceId(), getPageCode(), "wkr1401", "wkr140106", -1, query(), System.currentTimeMillis(), -1, jo);
                }
                break;
                case R.id.button_delete:
                case R.id.iv_delete:
                case R.id.tv_delete:
                {
                    // The confirm dialog appears only when something is selected. Its message is
                    // the delete-all text when all rows are selected, and otherwise includes the
                    // count. The stat record is sent even when nothing is selected.
                    if (historyAdapter.getSelectedList().size() > 0) {
                        String msg = historyAdapter.getSelectedList().size() == historyAdapter.getItemCount() ?
                                getString(R.string.new_history_delete_all_tip) :
                                getString(R.string.new_history_delete_select_tip, historyAdapter.getSelectedList().size());
                        showDeleteConfirm(msg);
                    }
                    JSONObject jo = new JSONObject();
                    jo.put("delete_count", historyAdapter.getSelectedList().size());
                    StatManager.getInstance().onClickEvent(getExtSourceId(), getPageCode(), "wkr1401", "wkr140107", -1, query(), System.currentTimeMillis(), -1, jo);
                }
                break;
                default:
                break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels a pending reload on the application handler and leaves edit mode before the
     * superclass tears down. The static handler is cleared last.
     */
    @Override
    protected void onDestroy() {
        cancelReloadTask();
        exitEditMode();
        super.onDestroy();
        mainHandler.removeCallbacksAndMessages(null);
    }
    @Override
    public void onOpenSettings(int position) {
        // Opens the system settings for a result; the result comes back through onActivityResult
        // to the state view.
        ActivityNavigator.openSystemSettingsForResult(NewBookHistoryActivity.this, position, true);
    }
}
