/*
 * Once init has run, the list uses the wrapping adapter and a scroll listener watches it. When a
 * downward scroll shows the last wrapped position, the loading flag is set and onLoadMore is
 * called once. The flag blocks further requests until the page calls finishLoadMore. While the
 * page's no-more flag is set, no request is made. Adding the no-more footer is a separate step the
 * page takes through the wrap adapter. Changes in the inner adapter refresh the whole wrapped
 * list.
 */
package com.zennora.reader.view.loadinghelper;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.view.loadinghelper.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a list page by page: wraps the list's adapter so that header and footer views can be put
 * around its items, and tells the listener when the list was scrolled to its end (once per
 * finishLoadMore). The "no more" footer is for the page to add when the list is complete.
 */
public class LoadMoreHelper {

    /** Told how the list scrolls. */
    public interface OnScrollListener {
        void onScrollStateChanged(RecyclerView recyclerView, int newState);

        void onScrolled(RecyclerView recyclerView, int dx, int dy);
    }

    /**
     * The list this helper installs its adapter and scroll listener on.
     */
    private final RecyclerView recyclerView;
    private final WrapAdapter wrapAdapter;
    private final OnLoadMoreListener loadMoreListener;
    private final TextView noMoreView;
    private OnScrollListener onScrollListener;
    /**
     * Set when onLoadMore fires and cleared only by finishLoadMore.
     */
    private boolean loading;
    /**
     * Changed only through setNoMoreAdded. Adding the footer does not set it.
     */
    private boolean noMoreAdded;

    public LoadMoreHelper(RecyclerView recyclerView, RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter,
                          OnLoadMoreListener loadMoreListener) {
        this.recyclerView = recyclerView;
        this.loadMoreListener = loadMoreListener;
        wrapAdapter = new WrapAdapter(adapter);
        noMoreView = new TextView(recyclerView.getContext());
        noMoreView.setText(R.string.no_more_data);
        noMoreView.setGravity(Gravity.CENTER);
        // 16 dp converted by the display density, so a density of 3 gives 48 px above and below.
        int padding = (int) (16 * recyclerView.getResources().getDisplayMetrics().density);
        noMoreView.setPadding(0, padding, 0, padding);
    }

    /** Sets the wrapping adapter on the list and starts watching its scrolling. */
    public void init() {
        // Without this call the list keeps its own adapter and never asks for more.
        recyclerView.setAdapter(wrapAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                // The page's listener sees every scroll before the load check runs.
                if (onScrollListener != null) {
                    onScrollListener.onScrollStateChanged(view, newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (onScrollListener != null) {
                    onScrollListener.onScrolled(view, dx, dy);
                }
                // With 2 headers, 10 items and 1 footer the count is 13, so a load fires once
                // position 12 is visible. Only downward scrolls count. A GridLayoutManager
                // qualifies because it extends LinearLayoutManager.
                if (dy > 0 && !loading && !noMoreAdded && view.getLayoutManager() instanceof LinearLayoutManager
                        && ((LinearLayoutManager) view.getLayoutManager()).findLastVisibleItemPosition()
                        >= wrapAdapter.getItemCount() - 1) {
                    // Set even when there is no listener. Until finishLoadMore is called, nothing
                    // more is requested.
                    loading = true;
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                }
            }
        });
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public WrapAdapter getWrapAdapter() {
        return wrapAdapter;
    }

    /** The footer saying the list has no more items. */
    public View getNoMoreView() {
        return noMoreView;
    }

    public boolean isNoMoreAdded() {
        return noMoreAdded;
    }

    public void setNoMoreAdded(boolean noMoreAdded) {
        this.noMoreAdded = noMoreAdded;
    }

    /** The page loaded (success true) or failed to load more; the next end of list asks again. */
    public void finishLoadMore(boolean success) {
        // Either outcome clears the flag the same way and redraws the whole wrapped list.
        loading = false;
        wrapAdapter.notifyDataSetChanged();
    }

    /**
     * An adapter showing header views, then the wrapped adapter's items, then footer views. The
     * wrapped adapter's view types must be at least 0.
     */
    public static class WrapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Header types are -1000, -1001 and so on, and footer types are -2000, -2001 and so on.
         * Fewer than 1000 headers keep the two ranges apart.
         */
        private static final int TYPE_HEADER_BASE = -1000;
        private static final int TYPE_FOOTER_BASE = -2000;

        @SuppressWarnings("rawtypes")
        private final RecyclerView.Adapter inner;
        private final List<View> headers = new ArrayList<>();
        private final List<View> footers = new ArrayList<>();

        WrapAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> inner) {
            this.inner = inner;
            // Every inner change becomes a full refresh, because inner positions are offset by the
            // header count.
            inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyDataSetChanged();
                }
            });
        }

        public void addHeaderView(View view) {
            headers.add(view);
            notifyDataSetChanged();
        }

        public void addFooterView(View view) {
            // Adding the same footer view twice is ignored.
            if (!footers.contains(view)) {
                footers.add(view);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getItemCount() {
            return headers.size() + inner.getItemCount() + footers.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headers.size()) {
                // For example, the header at position 1 gets type -1001.
                return TYPE_HEADER_BASE - position;
            }
            int innerPosition = position - headers.size();
            if (innerPosition < inner.getItemCount()) {
                return inner.getItemViewType(innerPosition);
            }
            // With 2 headers and 10 items, position 12 gives inner position 10, so the type is
            // -2000 for the first footer.
            return TYPE_FOOTER_BASE - (innerPosition - inner.getItemCount());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Footer types are also ≤ -1000, so they must be tested before header types.
            if (viewType <= TYPE_FOOTER_BASE) {
                // For example, type -2001 maps to footer index 1.
                return new FixedViewHolder(detach(footers.get(TYPE_FOOTER_BASE - viewType)));
            }
            if (viewType <= TYPE_HEADER_BASE) {
                return new FixedViewHolder(detach(headers.get(TYPE_HEADER_BASE - viewType)));
            }
            // Any type ≥ -999 belongs to the inner adapter, which is why its types must be at
            // least 0.
            return inner.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int innerPosition = position - headers.size();
            // Header and footer holders wrap fixed views, so only inner items are bound.
            if (!(holder instanceof FixedViewHolder) && innerPosition >= 0 && innerPosition < inner.getItemCount()) {
                inner.onBindViewHolder(holder, innerPosition);
            }
        }

        /**
         * A view can have only one parent, so it is removed from any earlier one before a new
         * holder wraps it.
         */
        private static View detach(View view) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // A view without layout params gets full width and content height.
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return view;
        }

        private static class FixedViewHolder extends RecyclerView.ViewHolder {
            FixedViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
