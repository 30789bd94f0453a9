/*
 * Shows the user's reading history as a paged pull-to-refresh list, with an optional banner of
 * recommended books above it. Pages are requested from BookCachePresenter with an offset, a page
 * size and a tag. Results come back as EventBus events handled on the main thread: "init_tag"
 * replaces the list and "init_load_more" appends to it, and offset grows by the number of rows
 * received. Delete events either drop one row locally or, when everything is gone, schedule a
 * delayed full reload through ReloadTask. Audio player callbacks rebind the visible rows so their
 * play indicators stay current, and two scroll listeners report exposures of history rows and
 * banner items.
 */
package com.zennora.reader.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zennora.reader.adapter.BookListDivider;
import com.zennora.reader.adapter.RecyclerAdapter;
import com.zennora.reader.adapter.TjBookAdapter;
import com.zennora.reader.adapter.holder.ViewHolder;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.audio.AudioPlayerHelper;
import com.zennora.reader.audio.AudioPlayerManager;
import com.zennora.reader.audioreader.model.AudioChapterInfo;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.dao.BookShelfDao;
import com.zennora.reader.manager.RecommendManager;
import com.zennora.reader.database.model.BookHistoryModel;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.database.model.RecommendModel;
import com.zennora.reader.event.BookHistoryDeleteEvent;
import com.zennora.reader.event.BookHistoryListEvent;
import com.zennora.reader.mvp.model.BookHistoryTjBean;
import com.zennora.reader.mvp.model.RespBean.AddShelfCodeRespBean;
import com.zennora.reader.mvp.model.RespBean.BookHistoryTjRespBean;
import com.zennora.reader.mvp.presenter.BookCachePresenter;
import com.zennora.reader.mvp.presenter.BookShelfDataManager;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.stat.EventTracker;
import com.zennora.reader.stat.StatCodes;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.NetworkUtil;
import com.zennora.reader.util.ReaderPrefs;
import com.zennora.reader.util.StringUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.view.ExpandBannerView;
import com.zennora.reader.view.ExposureScrollListener;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.TomatoImageGroup;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own refresh/load-more listener, click listener for the delete-all text, and
 * retry/empty listener for the state view.
 */
public class BookHistoryActivity extends BaseActivity implements OnRefreshLoadMoreListener, View.OnClickListener, StateView.StateListener {

    private Toolbar toolbar;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView deleteAllView;
    private StateView stateView;

    private LinearLayoutManager layoutManager;
    private RecyclerAdapter<BookHistoryModel> historyAdapter;
    private List<BookHistoryModel> historyList;
    private TjBookAdapter tjAdapter = null;
    /**
     * offset counts the history rows already shown and is the start of the next page request;
     * every full reload sets it back to 0. pageSize is the number of rows asked for per request.
     */
    private int offset = 0, pageSize = 10;
    /**
     * Built on first use by showDeleteAllDialog and reused for later prompts.
     */
    private AlertDialog.Builder deleteDialog = null;
    private BookListDivider itemDecoration;
    private ProgressBar loadingView;
    private ExpandBannerView bannerView;
    /**
     * Set when a shelf add succeeds while the permission prompt is still open, so the success
     * toast waits until the permission flow ends; it is cleared as soon as the toast is shown
     * once.
     */
    private boolean pendingShelfToast = false;
    /**
     * The most recently posted delayed reload, kept so it can be removed before a new one is
     * posted and in onDestroy.
     */
    private ReloadTask reloadTask;
    private int reloadDelayMillis = 1000;//延迟加载历史记录的时间
    /**
     * Static handler on the main looper that runs the delayed row removal after an item click;
     * onDestroy removes all of its callbacks and messages.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Last non-null chapter reported by the player, used as the payload when a callback reports no
     * current chapter.
     */
    private AudioChapterInfo audioModel;

    /**
     * Every callback funnels into notifyAudioChanged; a chapter change passes the new chapter, and
     * the play-state callbacks re-read the current chapter from AudioPlayerManager.
     */
    AudioPlayerHelper.AudioPlayListener audioListener = new AudioPlayerHelper.AudioPlayListener() {
        @Override
        public void onChapterChanged(AudioChapterInfo audioChapterInfo) {
            notifyAudioChanged(audioChapterInfo);
        }

        @Override
        public void onPlay() {
            notifyAudioChanged(AudioPlayerManager.getCurrentChapter());
        }

        @Override
        public void onStopped() {
            notifyAudioChanged(AudioPlayerManager.getCurrentChapter());
        }

        @Override
        public void onResume() {
            notifyAudioChanged(AudioPlayerManager.getCurrentChapter());
        }

        @Override
        public void onPause() {
            notifyAudioChanged(AudioPlayerManager.getCurrentChapter());
        }
    };

    @Override
    protected int getBackgroundColorRes() {
        return R.color.transparent;
    }

    @Override
    protected boolean supportsSwipeBack() {
        return true;
    }

    @Override
    protected String getPageCode() {
        return "wkr14";
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
    	offset = 0;
    	BookCachePresenter.getInstance().loadBookHistory(offset, pageSize, "init_tag");
		initBannerView();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        BookCachePresenter.getInstance().loadBookHistory(offset, pageSize, "init_load_more");
    }

    @Override
    public void onRetry() {
    	if (ReaderPrefs.getBookHistoryTjSwitch() == 1) {
			BookCachePresenter.getInstance().loadTjBookHistory(0);
		}
        initData();
    }

    @Override
    protected void initContent() {
        initView();
		if (ReaderPrefs.getBookHistoryTjSwitch() == 1) {
			BookCachePresenter.getInstance().loadTjBookHistory(0);
		}
        BookCachePresenter.getInstance().initBookHistory();
        initData();
        registerAudioListener();
    }

    @Override
    public void onPermissionsGranted(int requestCode, String permissions) {
        super.onPermissionsGranted(requestCode, permissions);
        if (pendingShelfToast && requestCode == 2018) {
            pendingShelfToast = false;
            ToastUtil.showToast(this, getString(R.string.add_shelf_success));
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, String permissions) {
        super.onPermissionsDenied(requestCode, permissions);
        if (pendingShelfToast && requestCode == 2018) {
            pendingShelfToast = false;
            ToastUtil.showToast(this, getString(R.string.add_shelf_success));
        }
    }

    @Override
    void onPermissionsDone() {
        super.onPermissionsDone();
        if (pendingShelfToast) {
            pendingShelfToast = false;
            ToastUtil.showToast(context, getString(R.string.add_shelf_success));
        }
    }

    /**
     * 跳转书城
     */
    @Override
    public void onEmptyClick() {
        ActivityNavigator.openUrl(this, "wkwnreader://app/go/bookstore");
    }

    /**
     * Reports a show event for each history row scrolled into view, with the book id and audio
     * flag. The bounds and null checks skip positions that no longer exist after rows were
     * removed; any exception is caught and printed.
     */
    private ExposureScrollListener scrollTracker = new ExposureScrollListener(new ExposureScrollListener.ExposureListener() {
        @Override
        public void onItemExposed(int position) {
            try {
                if (historyAdapter == null) {
                    return;
                }
                if (position < 0 || position >= historyAdapter.getItemCount()) {
                    return;
                }
                BookHistoryModel shelfBook = historyAdapter.getItem(position);
                if (shelfBook == null) {
                    return;
                }

				StatParams statParams = new StatParams();
				statParams.put("is_audio_book", shelfBook.audio_flag);
				statParams.put("book_id", shelfBook.book_id);

                StatManager.getInstance().onShowEvent(getExtSourceId(), getPageCode(), "wkr1401", null, -1,
                        query(), System.currentTimeMillis(), shelfBook.book_id,statParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    });
    /**
     * Reports a show event for each recommendation exposed in the banner; the bean's id string is
     * parsed with Integer.valueOf, so it must be numeric.
     */
    private ExposureScrollListener bannerClickTracker = new ExposureScrollListener(new ExposureScrollListener.ExposureListener() {
        @Override
        public void onItemExposed(int position) {
            BookHistoryTjBean bean = tjAdapter.getItem(position);
            if(bean == null){return;}

            StatManager.getInstance().onShowEvent(getExtSourceId(), getPageCode(), "wkr1403", "wkr140301",
                    -1, query(), System.currentTimeMillis(),
                    Integer.valueOf(bean.getId()), null);
        }
    });

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (10020 == requestCode) {
            if (ReaderPrefs.getBookHistoryTjSwitch() == 1) {
                BookCachePresenter.getInstance().loadTjBookHistory(0);
            }
            initData();
        } else {
            stateView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handTjBookHistory(BookHistoryTjRespBean data) {
        if (data == null) {
            return;
        }
        if (data.getCode() == 0) {
            if (data.getData() != null && data.getData().getTjbookhistory() != null && data.getData().getTjbookhistory().size() > 0) {
                showTjBooks(data.getData().getTjbookhistory());
            } else {
                bannerView.setVisibility(View.GONE);
            }
        } else {
            bannerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_delete_all_history) {
            showDeleteAllDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookHistoryList(BookHistoryListEvent event) {
        hideLoading();
        historyList = event.getData();
        if ("init_tag".equals(event.getTag())) {//初始化
            // An empty first page shows retry when offline and the no-data view when online, hides
            // the list and the delete-all text, and finishes the refresh so the spinner stops.
            if (historyList == null || historyList.isEmpty()) {
                if (!NetworkUtil.isNetworkConnected(WKRApplication.getInstance())) {
                    stateView.showRetry();
                } else {
                    stateView.showNoData();
                }
                recyclerView.setVisibility(View.GONE);
                deleteAllView.setVisibility(View.GONE);
                refreshLayout.finishRefresh();
                return;
            } else {
                // Display times are filled in before setData so the rows bind with their text.
                formatShowTimes(historyList);

                stateView.hide();
                recyclerView.setVisibility(View.VISIBLE);
                deleteAllView.setVisibility(View.VISIBLE);
                // Callers reset offset to 0 before an "init_tag" request, so a first page of 10
                // rows leaves offset at 10.
                this.offset += historyList.size();
                // The list is replaced, so earlier exposure records are reset for the new rows.
                scrollTracker.reset(recyclerView);
                historyAdapter.setData(historyList);

                // Re-enables load-more in case an earlier page had marked the end.
                refreshLayout.setNoMoreData(false);
                refreshLayout.finishRefresh();
            }
        } else if ("init_load_more".equals(event.getTag())) {//加载更多
            // A null page is ignored here.
            if (historyList == null) {
                return;
            }
            formatShowTimes(historyList);

            this.offset += historyList.size();
            historyAdapter.addData(historyList);
            // Only an empty page marks the end; a short but non-empty page still allows one more
            // request, which then returns empty.
            if (historyList.size() == 0) {
                refreshLayout.setNoMoreData(true);
            }
            refreshLayout.finishLoadMore();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDeleteHistory(BookHistoryDeleteEvent event) {
        final Handler handler = WKRApplication.getInstance().getMainHandler();
        if (event.getBookId() == -1) {
            offset = 0;
            if (event.isDelete()) {
                if (handler != null) {
                    showLoading();
                    cancelReloadTask();
                    reloadTask = new ReloadTask(this);
                    WKRApplication.getInstance().getMainHandler().postDelayed(reloadTask, reloadDelayMillis);
                } else {
                    BookCachePresenter.getInstance().loadBookHistory(offset, pageSize, "init_tag");
                }
            }
        } else {
            // A single delete removes the matching row from the list returned by getData and
            // lowers offset by one, so offset still matches the number of rows shown; an unknown
            // id is ignored.
            List<BookHistoryModel> list = historyAdapter.getData();

            int index = findBookPosition(event.getBookId());
            if (index == -1) {
                return;
            }

            if (list != null && list.size() > 0) {
                list.remove(index);
                offset--;
                historyAdapter.notifyDataSetChanged();
            }

            // When that delete emptied the list, the same delayed first-page reload as delete-all
            // is scheduled.
            if (list == null || list.isEmpty()) {
                offset = 0;
                if (event.isDelete()) {
                    if (handler != null) {
                        showLoading();
                        cancelReloadTask();
                        reloadTask = new ReloadTask(this);
                        WKRApplication.getInstance().getMainHandler().postDelayed(reloadTask, reloadDelayMillis);
                    } else {
                        BookCachePresenter.getInstance().loadBookHistory(offset, pageSize, "init_tag");
                    }

                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleshelfDetail(final AddShelfCodeRespBean dataResponse) {

        BookShelfModel tempBook = (BookShelfModel)dataResponse.getCustomData();
        if(tempBook == null) {return;}

        if (dataResponse.getCode() == 0) {
            //通知view改变
            int pos = findBookPosition(tempBook.book_id);
            if (pos == -1) {
                return;
            }

            View childView = layoutManager.findViewByPosition(pos);
            if(childView == null) {return;}

            View addShelf = childView.findViewById(R.id.iv_recent_read_add_shelf);
            if (addShelf == null) {
                return;
            }
            addShelf.setSelected(true);
            ((TextView) addShelf).setText(R.string.addedShelves);

            // The success toast is deferred while the read-history feature is on and its
            // permission is not yet held; the permission callbacks show it later.
            if (isReadHistoryEnabled() && !hasPermission(REQUIRED_PERMISSIONS[0])) {
                pendingShelfToast = true;
            } else {
                ToastUtil.showToast(context, getString(R.string.add_shelf_success));
            }
        }
    }

    /**
     * Linear scan of the adapter's data that skips null entries and returns the index of the first
     * matching book id, or -1 when the book is absent or there is no list.
     */
    private int findBookPosition(int book_id) {
        List<BookHistoryModel> list = historyAdapter.getData();
        for (int i = 0; list != null && i < list.size(); i++) {
            if (list.get(i) == null) {
                continue;
            }

            if (book_id == list.get(i).book_id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Inflates the layout and caches the views; the banner starts hidden until recommendations
     * arrive.
     */
    private void initView() {
        setContentView(R.layout.activity_book_history);
        loadingView = (ProgressBar) findViewById(com.kwad.sdk.R.id.loading_view);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.srl_history);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_history);
        stateView = (StateView) findViewById(R.id.stateView);
        stateView.setStateListener(this);
        deleteAllView = (TextView) findViewById(R.id.tv_delete_all_history);
        deleteAllView.setOnClickListener(this);
        bannerView = (ExpandBannerView) findViewById(R.id.bannerView);
        bannerView.setVisibility(View.GONE);
    }

    /**
     * Shows the loading state, resets offset and requests the first page, then builds a new
     * adapter through setupRecyclerView.
     */
    private void initData() {
        setSupportActionBar(toolbar);
        setToolbarTitle(getString(R.string.browse_history));

        stateView.showLoading();
        this.offset = 0;
        BookCachePresenter.getInstance().loadBookHistory(offset, pageSize, "init_tag");

		initBannerView();

        setupRecyclerView();
    }

	/**
	 * 书籍推荐
	 */
	private void initBannerView() {
		// Called on each refresh and on each initData. Auto-scroll is allowed only while the
		// banner has items and the activity is not finishing; the expand, collapse and close
		// callbacks do nothing.
		bannerView.addExposureListener(bannerClickTracker);
		bannerView.setStateChangedListener(new ExpandBannerView.BannerStateListener() {
			@Override
			public void onExpanded() {

			}

			@Override
			public void onCollapsed() {

			}

			@Override
			public boolean canAutoScroll() {
				return tjAdapter != null && tjAdapter.getCount() > 0 && !isFinishing();
			}

			@Override
			public void onClosed() {

			}
		});
	}

    /**
     * Gates both the permission request after a shelf add and the deferred toast.
     */
    private boolean isReadHistoryEnabled() {
        return ReaderSettings.getInstance().getPhoneAccessConfig().isEnableWithReadHistory();
    }

    /**
     * Captures the current chapter as the first fallback before listening; the listener is removed
     * in onDestroy.
     */
    private void registerAudioListener() {
        audioModel = AudioPlayerManager.getCurrentChapter();
        AudioPlayerManager.addPlayListener(audioListener);
    }

    /**
     * A null chapter falls back to the last known one. Only the visible rows are rebound, with the
     * chapter as payload, and negative positions (-1 when nothing is visible) are clamped to 0.
     * For example, first 3 and last 8 rebind from 3 with count 6, and first -1 and last -1 give
     * start 0 with count 1.
     */
    private void notifyAudioChanged(AudioChapterInfo audio) {
        if (historyAdapter == null) {
            return;
        }
        if (audio != null) {
            audioModel = audio;
        } else {
            audio = audioModel;
        }

        int firstVisiblePosition = 0;
        int lastVisiblePosition = 0;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            firstVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }

        historyAdapter.notifyItemRangeChanged(
                firstVisiblePosition < 0 ? 0 : firstVisiblePosition,
                (lastVisiblePosition < 0 ? 0 : lastVisiblePosition) - (firstVisiblePosition < 0 ? 0 : firstVisiblePosition) + 1, audio);
    }

    /**
     * Each call creates a new layout manager and adapter, but the divider is added only once
     * because itemDecoration is kept.
     */
    private void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(this);
        if (itemDecoration == null) {
            itemDecoration = new BookListDivider(this.context);
            recyclerView.addItemDecoration(itemDecoration);
        }
        historyAdapter = new RecyclerAdapter<BookHistoryModel>(this, R.layout.item_recent_read_list) {
            @Override
            public void convert(ViewHolder holder, final int position, final BookHistoryModel model) {
                // Audio books always get mark 0; other books use the model's mark.
                TomatoImageGroup coverView = (TomatoImageGroup) holder.getView(R.id.tomatoImageGroup);

                String cover = model.cover;
                int mark = 0;
                if (model.audio_flag == 1) {
                    cover = model.cover;
                    mark = 0;
                } else {
                    cover = model.cover;
                    mark = model.mark;
                }
                coverView.setData(cover, mark);

                holder.setText(R.id.txt_book_name, String.valueOf(model.book_name));

                holder.setText(R.id.txt_book_time, model.showTime);


                // The button state comes from the shelf manager each time the row is bound.
                TextView iv_recent_read_add_shelf = (TextView) holder.getView(R.id.iv_recent_read_add_shelf);
                if (BookShelfDataManager.getInstance().isInShelf(model.book_id)) {
                    iv_recent_read_add_shelf.setSelected(true);
                    iv_recent_read_add_shelf.setText(R.string.addedShelves);
                } else {
                    iv_recent_read_add_shelf.setSelected(false);
                    iv_recent_read_add_shelf.setText(R.string.addshelves);
                }
                iv_recent_read_add_shelf.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Acts only while the button is not selected. Recommendation pack strings
                        // are passed when a recommendation exists, otherwise empty strings. When
                        // the read-history feature is on, permission 2018 is requested, and the
                        // toast then comes through the permission callbacks.
                        if (!v.isSelected()) {
                            String cpack = "";
                            String upack = "";
                            RecommendModel recommendModel = RecommendManager.getInstance().getRecommend(model.book_id);
                            if (recommendModel != null) {
                                cpack = recommendModel.getCpack();
                                upack = recommendModel.getUpack();
                            }
                            StatManager.getInstance().setLastBlock("wkr1401");
                            EventTracker.get().setEntranceCode(StatCodes.BOOK_HISTORY.code, -1);
                            BookShelfDataManager.getInstance().addToShelf(model.book_id, true, "book_history", getExtSourceId(), getPageCode(), upack, cpack, true);

                            if (isReadHistoryEnabled()) {
                                requestRuntimePermissions(new String[]{REQUIRED_PERMISSIONS[0]}, 2018);
                            }
                        }
                    }
                });

                // The play icon is selected only when this row's book is the current chapter's
                // book and the player is playing.
                ImageView audioImageView = (ImageView) holder.getView(R.id.book_recent_audio_play);
                if (model.audio_flag == 1) {
                    audioImageView.setVisibility(View.VISIBLE);
                    AudioChapterInfo audio = AudioPlayerManager.getCurrentChapter();
                    if (audio != null && model.book_id == audio.getBookId()) {
                        audioImageView.setSelected(AudioPlayerManager.isPlaying());
                    } else {
                        audioImageView.setSelected(false);
                    }
                } else {
                    audioImageView.setVisibility(View.GONE);
                }

                View viewDelete = holder.getView(R.id.iv_recent_read_delete);
                viewDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The presenter performs the delete; the list is updated in
                        // handleDeleteHistory.
                        BookCachePresenter.getInstance().deleteBookHistory(model);
                    }
                });
            }

            @Override
            public boolean convertWithPayloads(ViewHolder holder, int position, BookHistoryModel model, List<Object> payloads) {
                if (payloads != null && !payloads.isEmpty()) {
                    for (final Object object : payloads) {
                        if (object instanceof AudioChapterInfo) {
                            convert(holder, position, model);
                        }
                    }
                    return true;
                } else {
                    return super.convertWithPayloads(holder, position, model, payloads);
                }
            }
        };

        // Records the entry block, marks the row as just read, opens the audio reader or the text
        // reader with the recommendation packs, logs the click, and after 200 ms removes the
        // clicked row through the static handler.
        historyAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {

                StatManager.getInstance().setLastBlock("wkr1401");
                EventTracker.get().setEntranceCode(StatCodes.BOOK_HISTORY.code, -1);

                final BookHistoryModel item = historyAdapter.getItem(position);
                if (item == null) {
                    return;
                }

                item.showTime = getString(R.string.browse_history_one_second_ago);

                String cpack = "";
                String upack = "";
                RecommendModel recommendModel = RecommendManager.getInstance().getRecommend(item.book_id);
                if (recommendModel != null) {
                    cpack = recommendModel.getCpack();
                    upack = recommendModel.getUpack();
                }

                if (item.audio_flag == 1) {
                    ActivityNavigator.openAudioReader(BookHistoryActivity.this, item.book_id);
                } else {
                    ActivityNavigator.openReadBookTrack(BookHistoryActivity.this, item.book_id, upack, cpack);
                }

                StatParams statParams = new StatParams();
                statParams.put("book_id", item.book_id);
                statParams.put("is_audio_book", item.audio_flag);
				// The chapter id comes from the saved read status: ting_chapter_id for audio
				// books, chapter_id otherwise. It is left out when there is no saved status.
				BookReadStatusModel model = BookShelfDao.getInstance().getBookReadStatus(item.book_id);
				if (model != null) {
					if (item.audio_flag == 1) {
						statParams.put("chapter_id", model.ting_chapter_id);
					} else {
						statParams.put("chapter_id", model.chapter_id);
					}
				}
                StatManager.getInstance().onClickEvent(getExtSourceId(), getPageCode(), "wkr1401", null, -1,
                        query(), System.currentTimeMillis(), item.book_id, statParams);

                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        historyAdapter.removeItem(position);
                    }
                }, 200);
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(historyAdapter);
        // Binds whatever list handleBookHistoryList last stored in historyList.
        historyAdapter.setData(historyList);
        recyclerView.setVisibility(View.VISIBLE);
        refreshLayout.setOnRefreshLoadMoreListener(this);
        // Removing before adding keeps repeated setupRecyclerView calls from registering the
        // exposure tracker twice.
        recyclerView.removeOnScrollListener(scrollTracker);
        recyclerView.addOnScrollListener(scrollTracker);
    }

    /**
     * The adapter and its click listeners are created only once. Each non-empty list replaces the
     * data and clears the exposure records; the first time, the adapter is attached, and later the
     * banner is reset to item 1. An empty list hides the banner only when it has no items left.
     */
    private void showTjBooks(List<BookHistoryTjBean> list) {
        if (list != null && list.size() > 0) {
            bannerView.setVisibility(View.VISIBLE);
            if (tjAdapter == null) {
                tjAdapter = new TjBookAdapter(this);
                tjAdapter.setOnItemClickListener(new TjBookAdapter.TjBookClickListener() {
                    @Override
                    public void onItemClick(int position, View view, BookHistoryTjBean bookInfo) {
                        try {
                            // Fast repeat taps are dropped. Opening the detail page with request
                            // code 10020 makes onActivityResult reload everything when the user
                            // returns.
                            if (ClickUtils.isClickTooFast()) {
                                return;
                            }
                            int book_id = Integer.valueOf(bookInfo.getId());
                            Intent intent = new Intent(BookHistoryActivity.this, BookDetailActivity.class);
                            intent.putExtra("book_id", book_id);
                            startActivityForResult(intent, 10020);
                            StatManager.getInstance().setLastBlock("wkr1403");
                            StatManager.getInstance().onClickEvent(getExtSourceId(), getPageCode(), "wkr1403", "wkr140301",
                                    -1, query(), System.currentTimeMillis(),
                                    Integer.valueOf(bookInfo.getId()), null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onItemReport(int position, BookHistoryTjBean bookInfo) {
                        try {
                            StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), "wkr1403", "wkr27010305",
                                    Integer.valueOf(bookInfo.getId()),
                                    query(), System.currentTimeMillis(), null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            tjAdapter.setData(list);
            bannerClickTracker.clear();
            if (bannerView.getAdapter() != tjAdapter) {
                bannerView.setAdapter(tjAdapter);
            } else {
                bannerView.setCurrentItem(1);
            }
            updateBannerVisibility();
        } else {
            if (tjAdapter == null || tjAdapter.getItemCount() == 0) {
                bannerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Confirming asks the presenter to delete the whole history; cancelling just closes the
     * dialog.
     */
    private void showDeleteAllDialog() {
        if (deleteDialog == null) {
            deleteDialog = new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.browse_history_delete_all_tip))
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BookCachePresenter.getInstance().deleteAllBookHistory(null);
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), null);
        }
        deleteDialog.show();
    }

    /**
     * Changes visibility only when needed; hideLoading runs at the start of every history result.
     */
    private void showLoading() {
        if (loadingView != null && loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Converts each row's raw time into display text through StringUtil.formatReadTime; the list
     * must not contain null rows.
     */
    private void formatShowTimes(List<BookHistoryModel> list) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).showTime = StringUtil.formatReadTime(list.get(i).time);
        }
    }

    /**
     * Shows the banner only while the recommendation adapter has items.
     */
    private void updateBannerVisibility() {
        if (tjAdapter != null && tjAdapter.getItemCount() > 0) {
            bannerView.setVisibility(View.VISIBLE);
        } else {
            bannerView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        cancelReloadTask();
        super.onDestroy();
        if (bannerView != null) {
            bannerView.setAdapter(null);
        }
        if (audioListener != null) {
            AudioPlayerManager.removePlayListener(audioListener);
        }
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 取消加载历史记录
     */
    private void cancelReloadTask() {
        if (WKRApplication.getInstance().getMainHandler() != null && reloadTask != null) {
            WKRApplication.getInstance().getMainHandler().removeCallbacks(reloadTask);
        }
    }

    /**
     * Holds the activity through a WeakReference so a pending post does not keep it alive. It does
     * nothing once the activity is gone, finishing or destroyed, and it swallows any Throwable.
     */
    private static class ReloadTask implements Runnable {
        private final WeakReference<BookHistoryActivity> activityRef;

        ReloadTask(BookHistoryActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            try {
                BookHistoryActivity activity = activityRef.get();
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                // Resets offset when it runs, so this reloads from the first row under the
                // "init_tag" tag and replaces the list.
                activity.offset = 0;
                BookCachePresenter.getInstance().loadBookHistory(activity.offset, activity.pageSize, "init_tag");
            } catch (Throwable ignore) {

            }
        }
    }

    @Override
    public void onBookItemClick(int bid) {
        ActivityNavigator.openBookDetailById(this, bid, true);
    }
}
