/*
 * Lets the user select books from the shelf and then delete them or hand the downloadable ones
 * back to the caller. initContent builds a three-column grid or a linear list based on
 * ReaderSettings, registers an audio play listener and asks BookShelfDataManager for the shelf.
 * The shelf arrives as a BookShelfListEvent that fills the adapter and preselects the book_id from
 * the intent. Each selection change ends in invalidateOptionsMenu and updateButtonsEnabled, so the
 * title count, menu label and bottom buttons follow adapter.getSelectedIds(). Download finishes
 * with result code 100; delete goes through BookShelfDataManager and returns as a
 * BookShelfDeleteRespBean.
 */
package com.zennora.reader.activity;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennora.reader.adapter.BookManageAdapter;
import com.zennora.reader.adapter.GridSpacingItemDecoration;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.audio.AudioPlayerHelper;
import com.zennora.reader.audio.AudioPlayerManager;
import com.zennora.reader.audioreader.model.AudioChapterInfo;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.event.BookShelfListEvent;
import com.zennora.reader.event.EventTags;
import com.zennora.reader.mvp.model.RespBean.BookShelfDeleteRespBean;
import com.zennora.reader.mvp.presenter.BookShelfDataManager;
import com.zennora.reader.util.NetworkUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.ReadConfigUtil;
import com.zennora.reader.util.UserUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookManageActivity extends BaseActivity
        implements View.OnClickListener, BookManageAdapter.OnSelectChangeListener {
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private BookManageAdapter adapter;
    private LinearLayout downloadButton;
    private ImageView downloadIcon;
    private TextView downloadText;
    private LinearLayout deleteButton;
    private ImageView deleteIcon;
    private TextView deleteText;
    private Menu optionsMenu;
    private View statusHolder;
    private boolean isInitialized = false;
    /**
     * Book to preselect and scroll to, read from the book_id extra; stays -1 when the extra is
     * absent.
     */
    private int bookId = -1;

    /**
     * Rebinds only the visible rows and passes the chapter as the change payload.
     */
    private void refreshPlayingItem(AudioChapterInfo current) {
        if (adapter == null) {
            return;
        }
        int firstVisibleItemPosition = 0;
        int lastVisibleItemPosition = 0;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so visible positions are found in both
        // grid and list mode.
        if (layoutManager instanceof LinearLayoutManager) {
            firstVisibleItemPosition =
                    ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            lastVisibleItemPosition =
                    ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        // Negative positions (nothing visible) are clamped to 0. Example: rows 4 to 9 visible
        // gives notifyItemRangeChanged(4, 6, current).
        firstVisibleItemPosition = firstVisibleItemPosition < 0 ? 0 : firstVisibleItemPosition;
        lastVisibleItemPosition = lastVisibleItemPosition < 0 ? 0 : lastVisibleItemPosition;
        adapter.notifyItemRangeChanged(firstVisibleItemPosition,
                lastVisibleItemPosition - firstVisibleItemPosition + 1, current);
    }

    /**
     * Every playback change refreshes the visible rows. Stop, error and pause carry no chapter, so
     * the manager's current chapter is passed instead.
     */
    private AudioPlayerHelper.AudioPlayListener playListener =
            new AudioPlayerHelper.AudioPlayListener() {

                @Override
                public void onChapterChanged(AudioChapterInfo current) {
                    refreshPlayingItem(current);
                }

                @Override
                public void onStopped() {
                    refreshPlayingItem(AudioPlayerManager.getCurrentChapter());
                }

                @Override
                public void onPlayError() {
                    refreshPlayingItem(AudioPlayerManager.getCurrentChapter());
                }

                @Override
                public void onPause() {
                    refreshPlayingItem(AudioPlayerManager.getCurrentChapter());
                }

                @Override
                public void onAudioChanged(AudioChapterInfo audioChapterInfo) {
                    refreshPlayingItem(audioChapterInfo);
                }
            };

    /**
     * The download and delete buttons, icons and labels are enabled together exactly when at least
     * one book is selected.
     */
    private void updateButtonsEnabled() {
        if (adapter == null) {
            return;
        }

        List<Integer> selectedIds = adapter.getSelectedIds();
        if (selectedIds != null && selectedIds.size() > 0) {
            downloadButton.setEnabled(true);
            downloadIcon.setEnabled(true);
            downloadText.setEnabled(true);
            deleteButton.setEnabled(true);
            deleteIcon.setEnabled(true);
            deleteText.setEnabled(true);
        } else {
            downloadButton.setEnabled(false);
            downloadIcon.setEnabled(false);
            downloadText.setEnabled(false);
            deleteButton.setEnabled(false);
            deleteIcon.setEnabled(false);
            deleteText.setEnabled(false);
        }
    }

    private void initView() {
        statusHolder = findViewById(com.novel.reader.lian.R.id.v_status_holder);
        toolbar = findViewById(com.novel.reader.lian.R.id.toolbar);
        recyclerView = findViewById(com.novel.reader.lian.R.id.recyclerView_book_manage);
        downloadButton = findViewById(com.novel.reader.lian.R.id.button_layout);
        downloadButton = findViewById(com.zalroro.ad.yzz.R.id.button_download);
        downloadIcon = findViewById(com.novel.reader.lian.R.id.iv_download);
        downloadText = findViewById(com.novel.reader.lian.R.id.tv_download);
        deleteButton = findViewById(com.novel.reader.lian.R.id.button_delete);
        deleteIcon = findViewById(com.novel.reader.lian.R.id.iv_delete);
        deleteText = findViewById(com.novel.reader.lian.R.id.tv_delete);

        // When this flag is on, the download button is hidden; its click listener is still
        // attached in initContent.
        if (ReadConfigUtil.isFlagEnabled()) {
            downloadButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initContent() {
        setContentView(com.novel.reader.lian.R.layout.activity_book_manage);

        initView();

        setSupportActionBar(toolbar);

        setToolbarTitle(com.novel.reader.lian.R.string.select_num);

        Intent intent = getIntent();
        if (intent != null) {
            bookId = intent.getIntExtra("book_id", -1);
        }

        // Grid mode uses three columns; the spacing decoration is added only in list mode.
        if (ReaderSettings.getInstance().isGridMode()) {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(this));
        }

        adapter = new BookManageAdapter(this);
        adapter.setOnSelectChangeListener(this);
        recyclerView.setAdapter(adapter);

        // Everything starts disabled because nothing is selected until the shelf data arrives.
        downloadButton.setEnabled(false);
        downloadIcon.setEnabled(false);
        downloadText.setEnabled(false);
        deleteButton.setEnabled(false);
        deleteIcon.setEnabled(false);
        deleteText.setEnabled(false);

        downloadButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // Removed again in onDestroy so the player does not keep calling this activity.
        AudioPlayerManager.addPlayListener(playListener);

        isInitialized = true;
        // The result comes back in handleUnDeleteBookshelfBooks, matched by this tag.
        BookShelfDataManager.getInstance().queryBooks(EventTags.BOOK_MANAGE_ACTIVITY_UNDELETE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookDelete(BookShelfDeleteRespBean bookShelfDeleteRespBean) {
        List<BookShelfModel> models = (List<BookShelfModel>) bookShelfDeleteRespBean.getCustomData();
        if (bookShelfDeleteRespBean.getCode() == 0) {
            adapter.setData(models);
            invalidateOptionsMenu();
            updateButtonsEnabled();
        } else {
            ToastUtil.showToast(this.getApplicationContext(), "删除失败，请重试");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUnDeleteBookshelfBooks(BookShelfListEvent event) {
        // Shelf events with any other tag are ignored.
        if (EventTags.BOOK_MANAGE_ACTIVITY_UNDELETE.equals(event.getTag())) {
            List<BookShelfModel> list = (List<BookShelfModel>) event.getData();
            adapter.setData(list);
            // Preselects and scrolls to the book passed in. onPrepareOptionsMenu is called
            // directly so an existing menu gets its label and count; if the menu does not exist
            // yet, optionsMenu is null and the call returns at once.
            adapter.selectBookById(bookId);
            int bookindex = adapter.getPositionById(bookId);
            recyclerView.scrollToPosition(bookindex);
            updateButtonsEnabled();
            onPrepareOptionsMenu(optionsMenu);
        }
    }

    @Override
    public void onClick(View v) {
        if (adapter == null || adapter.getSelectedIds() == null) {
            return;
        }
        switch (v.getId()) {
            case com.zalroro.ad.yzz.R.id.button_download:
                // Example: 5 selected and 3 downloadable gives a toast about the 2 unsupported
                // books, and the 3 downloadable ids are still returned. With none downloadable
                // only the toast is shown; with nothing selected nothing happens.
                int downloadableSize = adapter.getDownloadableIds().size();
                int freeBookSize = adapter.getFreeBookIds().size();
                int selectedSize = adapter.getSelectedIds().size();
                if (selectedSize > 0) {
                    if (downloadableSize > 0) {
                        // With login type 0 and no network, download is refused with the network
                        // toast and the screen stays open.
                        if (UserUtils.getLoginType() == 0 && !NetworkUtil
                                .isNetworkConnected(this)) {
                            ToastUtil.showToast(WKRApplication.getInstance(),
                                    com.novel.reader.lian.R.string.network_exception_tips);
                            return;
                        }
                        if (downloadableSize < selectedSize) {
                            // The toast text depends on whether getFreeBookIds is empty.
                            if (freeBookSize == 0) {
                                ToastUtil.show("免费图书不支持下载", false);
                            } else {
                                ToastUtil.show("免费及音频图书不支持下载", false);
                            }
                        }
                        // The launching intent is reused as the result, carrying the downloadable
                        // ids under book_ids with result code 100.
                        Intent data = getIntent();
                        data.putIntegerArrayListExtra("book_ids",
                                adapter.getDownloadableIds());
                        setResult(100, data);
                        finish();
                    } else {
                        if (freeBookSize == 0) {
                            ToastUtil.show("免费图书不支持下载", false);
                        } else {
                            ToastUtil.show("免费及音频图书不支持下载", false);
                        }
                    }
                }
                break;
            case com.novel.reader.lian.R.id.button_delete:
                if (adapter.getSelectedIds().size() > 0) {
                    // Deletion is asynchronous; the result arrives in handleBookDelete.
                    BookShelfDataManager.getInstance().delete(adapter.getSelectedIds());
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.novel.reader.lian.R.menu.book_shelf, menu);
        // Kept so handleUnDeleteBookshelfBooks can update the menu once data arrives.
        optionsMenu = menu;
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AudioPlayerManager.removePlayListener(playListener);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (adapter == null) {
            return false;
        }
        int id = item.getItemId();
        List<Integer> selectedIds = adapter.getSelectedIds();
        // Select-all toggles: when every row is already selected it clears the selection,
        // otherwise it selects every row.
        if (id == com.novel.reader.lian.R.id.action_select_all) {
            if (selectedIds.size() == adapter.getItemCount()) {
                adapter.deselectAll();
            } else {
                adapter.selectAll();
            }
            invalidateOptionsMenu();
            updateButtonsEnabled();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (adapter == null || menu == null) {
            return false;
        }
        List<Integer> selectedIds = adapter.getSelectedIds();
        // The menu reads select-none when every row is selected and select-all otherwise.
        if (selectedIds != null && selectedIds.size() == adapter.getItemCount()) {
            isInitialized = false;
            MenuItem selectMenu = menu.findItem(com.novel.reader.lian.R.id.action_select_all);
            selectMenu.setTitle(com.novel.reader.lian.R.string.select_none);
        } else {
            MenuItem selectMenu = menu.findItem(com.novel.reader.lian.R.id.action_select_all);
            selectMenu.setTitle(com.novel.reader.lian.R.string.select_all);
        }

        // The toolbar title shows the selected count, for example 3 selected gives "已选(3)".
        String selectNum = "已选(" + String.valueOf(selectedIds.size()) + ")";
        toolbar.setTitle(selectNum);

        return true;
    }

    @Override
    public void onSelectChanged(int position, View view, BookShelfModel bookShelfModel,
                                boolean selected) {
        // Any selection change reported by the adapter refreshes the menu and the buttons.
        invalidateOptionsMenu();
        updateButtonsEnabled();
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    protected void setStatusBarColor(int color) {
        // Ignores the requested color and always passes the transparent color resource to the base
        // class.
        super.setStatusBarColor(com.novel.reader.lian.R.color.transparent);
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }
}
