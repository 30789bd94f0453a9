/*
 * Puts a FooterAdapter between a RecyclerView and the page's own adapter: the inner adapter's
 * change notifications are passed on to the wrapper at the same positions, and a scroll listener
 * calls loadMore whenever the footer's position becomes visible. Five flags decide when a load may
 * start and which text the footer shows, and each setter rebinds the footer after changing them.
 * loadMoreEnabled and hasMore both start false, so no load starts until the page has called
 * setLoadMoreEnabled(true) and setHasMore(true). After each load the page must call
 * setLoadSuccess, because that call is the only one that clears the loading flag set by a scroll.
 */
package com.zennora.reader.view.loadinghelper;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.view.loadinghelper.listener.LoadingListener;

/**
 * Load-more for a RecyclerView: it shows the page's adapter with a footer row after its rows and
 * asks the LoadingListener for the next page when the footer scrolls into view (while load-more
 * is enabled, there is more and the last load succeeded). After a failed load the footer offers a
 * retry; without more it says so; hideFooter removes it.
 */
public class LoadingHelper {
    /**
     * The wrapper uses this view type to tell the footer from the inner adapter's rows, so the
     * inner adapter must never return this value as one of its own view types.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;

    /**
     * The inner adapter's rows keep their positions in the wrapper (0 to count-1), because the
     * footer is only ever added after them.
     */
    private final RecyclerView.Adapter inner;
    private final LoadingListener listener;
    /**
     * The RecyclerView shows this wrapper, not the inner adapter.
     */
    private final FooterAdapter wrapper = new FooterAdapter();
    private boolean loadMoreEnabled;
    private boolean hasMore;
    /**
     * Starts true so the first scroll to the end may load; a failed load sets it false, and only
     * setLoadSuccess or a footer tap sets it true again.
     */
    private boolean loadSuccess = true;
    /**
     * Set when a request goes out and cleared only by setLoadSuccess, so the repeated onScrolled
     * calls of one scroll start a single load.
     */
    private boolean loading;
    /**
     * Starts true, so from the start the wrapper counts one more item than the inner adapter.
     */
    private boolean footerShown = true;

    public LoadingHelper(RecyclerView recyclerView, RecyclerView.Adapter adapter, LoadingListener listener) {
        this.inner = adapter;
        this.listener = listener;
        // Positions pass through unchanged because the footer sits after every inner row.
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                wrapper.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                wrapper.notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                wrapper.notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                wrapper.notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // A move is reported as a full change rather than as a move.
                wrapper.notifyDataSetChanged();
            }
        });
        // Set after the observer is registered, so the wrapper hears every change the inner
        // adapter reports.
        recyclerView.setAdapter(wrapper);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
                // With 10 inner rows the footer is position 10, so a last visible position of 10
                // or more means the footer is on screen. Only layout managers that are
                // LinearLayoutManagers (or subclasses of it) trigger a load.
                if (layoutManager instanceof LinearLayoutManager
                        && ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() >= inner.getItemCount()) {
                    loadMore();
                }
            }
        });
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        // The footer is inserted again only if hideFooter removed it. Disabling load-more leaves
        // the footer in place.
        if (enabled && !footerShown) {
            // The flag is set before the insert is reported, so getItemCount already includes the
            // footer when the RecyclerView asks for it.
            footerShown = true;
            wrapper.notifyItemInserted(inner.getItemCount());
        }
        refreshFooter();
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        refreshFooter();
    }

    /** The outcome of the last load; it ends the loading state. */
    public void setLoadSuccess(boolean success) {
        loadSuccess = success;
        // Clears the guard, so the next scroll to the end can load again if the other flags allow
        // it.
        loading = false;
        refreshFooter();
    }

    public void hideFooter() {
        if (footerShown) {
            // The flag is cleared first, so the wrapper's count already lacks the footer when the
            // removal at the old footer position is reported.
            footerShown = false;
            wrapper.notifyItemRemoved(inner.getItemCount());
        }
    }

    private void loadMore() {
        // All four conditions must hold: enabled, more to load, the last load did not fail, and no
        // load is running.
        if (!loadMoreEnabled || !hasMore || !loadSuccess || loading) {
            return;
        }
        // The flag is set before the listener is called, so scroll events during the request
        // return early. The rebind shows the loading text, because hasMore and loadSuccess are
        // both true here.
        loading = true;
        refreshFooter();
        listener.onRetry();
    }

    private void refreshFooter() {
        if (footerShown) {
            // The footer is always at the position equal to the inner count, so rebinding it there
            // refreshes its text.
            wrapper.notifyItemChanged(inner.getItemCount());
        }
    }

    private int footerText() {
        // A failure wins over hasMore. With loadSuccess true, hasMore true shows the loading text
        // even when no request is running, and hasMore false shows the no-more text.
        if (!loadSuccess) {
            return R.string.g5b_load_failed_retry;
        }
        return hasMore ? R.string.g5b_loading : R.string.g5b_no_more;
    }

    private class FooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            // Example: 10 inner rows give 11 items while the footer is shown and 10 after
            // hideFooter.
            return inner.getItemCount() + (footerShown ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            // Any position past the inner rows is the footer.
            return position < inner.getItemCount() ? inner.getItemViewType(position) : TYPE_FOOTER;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType != TYPE_FOOTER) {
                return inner.onCreateViewHolder(parent, viewType);
            }
            TextView footer = new TextView(parent.getContext());
            // 12 dp in pixels: at xhdpi (density 2.0) this is 24 px on each side.
            int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
            footer.setPadding(padding, padding, padding, padding);
            footer.setGravity(Gravity.CENTER);
            footer.setTextColor(0xFF999999);
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the
            // TextView.
            return new RecyclerView.ViewHolder(footer) {
            };
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) != TYPE_FOOTER) {
                inner.onBindViewHolder(holder, position);
                return;
            }
            TextView footer = (TextView) holder.itemView;
            footer.setText(footerText());
            // The listener is set again on every bind. A tap retries only after a failed load,
            // while load-more is enabled and nothing is loading; hasMore is not checked.
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!loadSuccess && loadMoreEnabled && !loading) {
                        loading = true;
                        // loadSuccess is set true before the rebind, so the footer shows the
                        // loading text instead of the retry text while the request runs.
                        loadSuccess = true;
                        refreshFooter();
                        listener.onRetry();
                    }
                }
            });
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            // Footer holders were created here and not by the inner adapter, so they are not
            // passed on to it.
            if (holder.getItemViewType() != TYPE_FOOTER) {
                inner.onViewAttachedToWindow(holder);
            }
        }
    }
}
