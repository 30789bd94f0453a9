package com.zennora.reader.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.novel.reader.lian.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.d.d_2;
import com.scwang.smartrefresh.layout.a.h_2;
import com.zennora.reader.adapter.BookIndexAdapter;
import com.zennora.reader.adapter.SpaceItemDecoration;
import com.zennora.reader.mvp.model.BannerInfoBean;
import com.zennora.reader.mvp.model.BookIndexModel;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.BookIndexRespBean;
import com.zennora.reader.mvp.presenter.BookCachePresenter;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.view.StateView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The book store page of one channel (its key, its A/B id as text and as a number, and its
 * layout style), as the lock screen embeds it; MainActivity's book store tab shows the default
 * channel (no key). The channel's blocks load a page at a time: pull to refresh loads the first
 * page again, pulling past the end loads the next. A failed first page shows the retry state.
 */
public class BookStoreFragment extends BaseFragment implements BookIndexAdapter.ItemListener, d_2 {
    private static final String ARG_KEY = "channel_key";
    private static final String ARG_ABID = "channel_abid";
    private static final String ARG_CHANNEL_ID = "channel_id";
    private static final String ARG_STYLE = "channel_style";
    private static final int PAGE_SIZE = 3;

    private SmartRefreshLayout refreshLayout;
    private StateView stateView;
    private BookIndexAdapter adapter;
    private final List<BookIndexModel> models = new ArrayList<>();
    private String requestTag;
    /** The offset of the page asked for last: 0 a first page, else the next one. */
    private int pendingOffset;

    public static BookStoreFragment newInstance(String key, String abid, int channelId, String style) {
        BookStoreFragment fragment = new BookStoreFragment();
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);
        args.putString(ARG_ABID, abid);
        args.putInt(ARG_CHANNEL_ID, channelId);
        args.putString(ARG_STYLE, style);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_store, container, false);
        refreshLayout = view.findViewById(R.id.srl_book_store);
        stateView = view.findViewById(R.id.stateView);
        RecyclerView recyclerView = view.findViewById(R.id.recycle_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new SpaceItemDecoration(getContext(), 10));
        adapter = new BookIndexAdapter(getContext());
        adapter.setItemListener(this);
        recyclerView.setAdapter(adapter);
        refreshLayout.Y(this);
        stateView.setStateListener(new StateView.StateListener() {
            @Override
            public void onRetry() {
                stateView.showLoading();
                load(0);
            }
        });
        requestTag = "book_store_" + System.identityHashCode(this);
        stateView.showLoading();
        load(0);
        return view;
    }

    private void load(int offset) {
        pendingOffset = offset;
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        BookCachePresenter.getInstance().loadChannelPage(requestTag, args.getString(ARG_KEY), args.getString(ARG_ABID),
                offset, PAGE_SIZE);
    }

    @Override
    public void F2(h_2 layout) {
        load(0);
    }

    @Override
    public void G1(h_2 layout) {
        load(models.size());
    }

    /** A page of blocks: the first replaces the list, a later one is added after it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChannelPage(BookIndexRespBean resp) {
        if (!requestTag.equals(resp.getTag()) || getView() == null) {
            return;
        }
        refreshLayout.B();
        refreshLayout.y();
        if (resp.getCode() != 0 || resp.getData() == null) {
            if (models.isEmpty()) {
                stateView.showRetry();
            }
            return;
        }
        stateView.hide();
        List<BookIndexModel> page = resp.getData().getItems() == null
                ? new ArrayList<BookIndexModel>() : resp.getData().getItems();
        if (pendingOffset == 0) {
            models.clear();
        }
        models.addAll(page);
        refreshLayout.U(page.size() < PAGE_SIZE);
        adapter.setData(new ArrayList<>(models));
    }

    @Override
    public void onBannerClick(BannerInfoBean banner, String tabKey) {
        if (banner != null) {
            ActivityNavigator.openUrl(getContext(), banner.getUrl());
        }
    }

    @Override
    public void onBookClick(int pos, BookInfoBean book, String tabKey) {
        if (book != null) {
            ActivityNavigator.openBookDetailSimple(getContext(), book.getId(), book.getName(), false);
        }
    }

    @Override
    public void onMoreClick(BookIndexModel model) {
        if (model != null) {
            Bundle args = getArguments() == null ? new Bundle() : getArguments();
            ActivityNavigator.openNavigationTarget(getContext(), model.getJump_kind(), model.getReview_route(),
                    model.getName(), model.getTab_key(), args.getString(ARG_ABID), args.getString(ARG_KEY));
        }
    }

    @Override
    public void onGridBookClick(BookInfoBean book, String tabKey) {
        onBookClick(0, book, tabKey);
    }
}
