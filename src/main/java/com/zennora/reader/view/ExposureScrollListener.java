package com.zennora.reader.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.HashSet;
import java.util.Set;

/**
 * Scroll listener of a list that tells once per position when its row comes into view, for the
 * pages' show statistics. {@link #reset} forgets the rows told so far, for a list filled anew.
 */
public class ExposureScrollListener extends RecyclerView.OnScrollListener {

    /** Told the adapter position of each row the first time it is seen. */
    public interface ExposureListener {
        void onItemExposed(int position);
    }

    private final ExposureListener listener;
    private final Set<Integer> exposed = new HashSet<>();

    public ExposureScrollListener(ExposureListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        checkVisible(recyclerView);
    }

    /** Forgets the rows told so far and tells the visible ones again once the list is laid out. */
    public void reset(final RecyclerView recyclerView) {
        exposed.clear();
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                checkVisible(recyclerView);
            }
        });
    }

    private void checkVisible(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager linear = (LinearLayoutManager) layoutManager;
        int first = linear.findFirstVisibleItemPosition();
        int last = linear.findLastVisibleItemPosition();
        if (first < 0) {
            return;
        }
        for (int position = first; position <= last; position++) {
            if (exposed.add(position)) {
                listener.onItemExposed(position);
            }
        }
    }

    /** Tells the rows now in view that were not told yet (e.g. after the list was refreshed). */
    public void checkExposure(RecyclerView recyclerView) {
        checkVisible(recyclerView);
    }

    /** Forgets the rows told so far, for a list filled anew that is not a RecyclerView. */
    public void clear() {
        exposed.clear();
    }

    /** Tells the listener the position came into view, unless it was told already. */
    public void expose(int position) {
        if (exposed.add(position)) {
            listener.onItemExposed(position);
        }
    }

    /** Watches the list's scrolling (once, however often it is called). */
    public void attach(RecyclerView recyclerView) {
        recyclerView.removeOnScrollListener(this);
        recyclerView.addOnScrollListener(this);
    }
}
