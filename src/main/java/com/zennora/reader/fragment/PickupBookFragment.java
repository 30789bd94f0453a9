/*
 * Lists a channel's pickup books in a RecyclerView, fetching them a page at a time from
 * BookStoreService on the app's worker pool. loadBooks records the offset and sets loading; the
 * worker posts the response to the EventBus tagged with this fragment's toString(), and
 * handlePickupBooks on the main thread takes only replies with that tag, clears loading, and
 * replaces or extends the adapter's data. The scroll listener asks for the next page only when the
 * list can no longer scroll down, nothing is loading and the last page was full.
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
import com.zennora.reader.adapter.base.MustSeeAdapter;
import com.zennora.reader.adapter.RecyclerAdapter;
import com.zennora.reader.adapter.holder.ViewHolder;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.RecommendEndListRespBean;
import com.zennora.reader.network.service.BookStoreService;
import com.zennora.reader.util.ActivityNavigator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One page of the pickup page (PickupBookListActivity): the books of a channel offered at the
 * user's level, a page at a time as the list reaches its end, a tap opening the book.
 */
public class PickupBookFragment extends BaseFragment {
    /**
     * A full page holds 10 books; a shorter reply ends paging.
     */
    private static final int PAGE_SIZE = 10;
    private RecyclerAdapter<BookInfoBean> adapter;
    private int channelId;
    private int userLevel;
    /** Where the page asked last starts; 0 replaces the list, more appends to it. */
    private int requestOffset;
    /**
     * True from a request until a reply with this fragment's tag arrives, whether it succeeded or
     * not; meanwhile scrolling starts no other request.
     */
    private boolean loading;
    /**
     * Starts true so the first scroll to the end may ask; cleared once a page comes back short.
     */
    private boolean hasMore = true;

    public static PickupBookFragment newInstance(int channelId, int userLevel) {
        PickupBookFragment fragment = new PickupBookFragment();
        Bundle args = new Bundle();
        args.putInt("channel_id", channelId);
        args.putInt("user_level", userLevel);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments are expected from newInstance; getArguments() is not checked for null here.
        channelId = getArguments().getInt("channel_id");
        userLevel = getArguments().getInt("user_level");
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
                // canScrollVertically(1) is false at the bottom; onScrolled can fire many times
                // there, and the loading flag keeps that to one request.
                if (!loading && hasMore && !view.canScrollVertically(1)) {
                    // The offset is the number of rows held: after two full pages it is 20, so the
                    // next request starts at item 20.
                    loadBooks(adapter.getItemCount());
                }
            }
        });
        // Each new view starts over at offset 0, which replaces the list.
        loadBooks(0);
        return recyclerView;
    }

    private void loadBooks(final int offset) {
        requestOffset = offset;
        loading = true;
        // The network call runs off the main thread, and its result comes back through the
        // EventBus, since the worker must not touch views.
        WKRApplication.get().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                RecommendEndListRespBean resp = BookStoreService.getInstance().getPickupBooks(channelId, userLevel, offset, PAGE_SIZE);
                // RankBookListFragment posts the same response type, and other pickup pages may be
                // alive too; this instance's toString() is the tag that sets its replies apart.
                resp.setTag(PickupBookFragment.this.toString());
                EventBus.getDefault().post(resp);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePickupBooks(RecommendEndListRespBean resp) {
        // A reply that arrives before onCreateView has built the adapter is dropped.
        if (!toString().equals(resp.getTag()) || adapter == null) {
            return;
        }
        loading = false;
        // On failure loading is cleared but the rows and hasMore stay, so the next scroll to the
        // end asks for the same page again.
        if (resp.getCode() == 0 && resp.hasData()) {
            java.util.List<BookInfoBean> items = resp.getData().getItems();
            // A page of 7 books, or null items, sets hasMore false.
            hasMore = items != null && items.size() == PAGE_SIZE;
            // requestOffset is the offset of the last request, read when its reply arrives.
            if (requestOffset == 0) {
                adapter.setData(items);
            } else if (items != null) {
                adapter.addData(items);
            }
        }
    }
}
