/*
 * Shows the books of a rank list for one channel, rank type and period, fetching pages from
 * BookStoreService.getRankBooks on the worker pool and getting them back through the EventBus on
 * the main thread. Each request is tagged with toString() and a running number, and
 * handleRankBooks takes only the reply whose number is the latest, so an answer to an older
 * request, such as one for a period just replaced, is dropped. A ChannelRankSelectEvent for this
 * channel starts over from offset 0 with the new period; a reply with a failing code is passed on
 * as RankChannelFragmentErrorEvent. Scrolling to the end adds pages while the last one came back
 * full.
 */
package com.zennora.reader.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.novel.reader.lian.R;
import com.zennora.reader.adapter.BookListDivider;
import com.zennora.reader.adapter.RecyclerAdapter;
import com.zennora.reader.adapter.base.MustSeeAdapter;
import com.zennora.reader.adapter.holder.ViewHolder;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.event.ChannelRankSelectEvent;
import com.zennora.reader.event.RankChannelFragmentErrorEvent;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.RecommendEndListRespBean;
import com.zennora.reader.network.service.BookStoreService;
import com.zennora.reader.util.ActivityNavigator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One page of the rank pagers: the ranked books of a channel (and rank type), for the period the
 * user picked (ChannelRankSelectEvent for this channel), a tap opening the book.
 */
public class RankBookListFragment extends BaseFragment {
    /**
     * Argument keys, written by newInstance and read in onCreateView.
     */
    private static final String ARG_CHANNEL_ID = "channel_id";
    private static final String ARG_TYPE = "type";
    private static final String ARG_TAB_KEY = "tab_key";
    /** The period shown first (0 the default), set by the rank v2 pager. */
    public static final String ARG_PERIOD = "period";

    private RecyclerAdapter<BookInfoBean> adapter;
    private int channelId;
    private int type;
    private String tabKey;
    /**
     * Bundle.getInt gives 0 when ARG_PERIOD was never set, so such a page starts on period 0.
     */
    private int periodId;
    private static final int PAGE_SIZE = 10;
    /** Where the page asked last starts; 0 replaces the list, more appends to it. */
    private int requestOffset;
    /**
     * Set by each request and cleared only by the reply to the latest one.
     */
    private boolean loading;
    private boolean hasMore = true;
    /** Counts the pages asked; only the answer to the last one is taken. */
    private int requestSeq;

    /** A page of the channel channelId (of the rank type, 0 when none) of the rank list tabKey. */
    public static RankBookListFragment newInstance(int channelId, int type, String tabKey) {
        RankBookListFragment fragment = new RankBookListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CHANNEL_ID, channelId);
        args.putInt(ARG_TYPE, type);
        args.putString(ARG_TAB_KEY, tabKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without arguments every field stays 0 and tabKey stays null.
        Bundle args = getArguments();
        if (args != null) {
            channelId = args.getInt(ARG_CHANNEL_ID);
            type = args.getInt(ARG_TYPE);
            tabKey = args.getString(ARG_TAB_KEY);
            periodId = args.getInt(ARG_PERIOD);
        }
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        recyclerView.addItemDecoration(new BookListDivider(inflater.getContext()));
        adapter = new RecyclerAdapter<BookInfoBean>(inflater.getContext(), R.layout.item_book_list) {
            @Override
            public void convert(ViewHolder holder, int position, BookInfoBean item) {
                MustSeeAdapter.bindBook(holder, item);
            }
        };
        adapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                BookInfoBean book = adapter.getItem(position);
                if (book != null) {
                    ActivityNavigator.openBookDetailWithName(view.getContext(), book.getId(), book.getName());
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // At the list's end, the next page of the rank.
                if (!loading && hasMore && !view.canScrollVertically(1)) {
                    // The offset is the row count: after one full page it is 10.
                    loadBooks(adapter.getItemCount());
                }
            }
        });
        // The first page replaces whatever the list held.
        loadBooks(0);
        return recyclerView;
    }

    private void loadBooks(final int offset) {
        // Channel and period are copied at request time, so a period picked later cannot change a
        // request already queued; tabKey and type are read by the worker itself.
        final int channel = channelId;
        final int period = periodId;
        // Pre-incremented, so the first request is "#1" and a third one "#3"; the handler compares
        // against requestSeq as it stands when the reply comes in.
        final String tag = toString() + "#" + (++requestSeq);
        requestOffset = offset;
        loading = true;
        WKRApplication.get().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                // A blocking call on the worker thread; its result reaches the list only through
                // the EventBus post below.
                RecommendEndListRespBean resp = BookStoreService.getInstance().getRankBooks(tabKey, channel, type, period, offset, PAGE_SIZE);
                resp.setTag(tag);
                EventBus.getDefault().post(resp);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRankBooks(RecommendEndListRespBean resp) {
        // If a period is picked while request #3 (offset 10) is out, request #4 at offset 0
        // follows; the #3 reply no longer matches and is skipped, so its rows are not added to the
        // new period's list.
        if (!(toString() + "#" + requestSeq).equals(resp.getTag()) || adapter == null) {
            return;
        }
        // Only the latest reply clears loading; a stale one leaves it set until its successor
        // returns.
        loading = false;
        if (resp.getCode() == 0 && resp.hasData()) {
            java.util.List<BookInfoBean> items = resp.getData().getItems();
            // A page of 10 books keeps paging on; 6 books, or null items, stop it.
            hasMore = items != null && items.size() == PAGE_SIZE;
            // requestOffset belongs to the latest request, the only one whose reply gets this far.
            if (requestOffset == 0) {
                adapter.setData(items);
            } else if (items != null) {
                adapter.addData(items);
            }
        } else if (resp.getCode() != 0) {
            // The error goes out on the bus for whoever listens; this page keeps its rows.
            EventBus.getDefault().post(new RankChannelFragmentErrorEvent());
        }
    }

    /** A period was picked on the rank page: reloads when it is for this page's channel. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePeriodSelected(ChannelRankSelectEvent event) {
        // Every page of the pager gets the event; only the page of the picked channel reloads.
        if (event.getChannelId() == channelId) {
            periodId = event.getPeriodId();
            // Reloads even while a page is loading; that request's reply is then stale by its
            // number and is dropped.
            loadBooks(0);
        }
    }
}
