/*
 * Draws a bottom-anchored, full-width list of audio chapters from fields that refreshViews reads:
 * the update text, the sort label, the empty view and the adapter rows. setData can run before or
 * after onCreate. It copies the list into chapters, reversed when sortType is 1, and redraws only
 * once the views exist; onStart redraws on every show. The sort toggle reverses the held list in
 * place and reports the new type. Row taps compare chapter ids with current, update current, call
 * one of two listener methods and then dismiss.
 */
package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.audioreader.model.AudioChapterInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The chapter list of the audio player: the book's update state, a sort switch (reading order or
 * newest first) and the chapters with the playing one selected. Tapping another chapter selects
 * it to play, tapping the playing one is only a click; either closes the dialog. An empty list
 * offers a refresh.
 */
public class ChapterListDialog extends Dialog {
    /** Sort type reported to the listener: 0 reading order, 1 newest first. */
    private int sortType;
    /**
     * Update-state text, kept so it can be drawn later if setData runs before the views exist.
     */
    private String latestText;
    private AudioChapterInfo current;
    /**
     * Held in display order: setData and the sort toggle keep it reversed against the list given
     * to setData exactly when sortType is 1, so adapter positions match what is shown.
     */
    private final List<AudioChapterInfo> chapters = new ArrayList<>();
    private ChapterSelectListener listener;

    /**
     * These stay null until onCreate runs; setData uses latestView being null to tell that the
     * dialog has not been created yet.
     */
    private TextView latestView;
    private TextView sortView;
    private TextView emptyView;
    /**
     * Reads chapters and current directly from the dialog, so changing those fields and then
     * notifying is enough to redraw.
     */
    private final ChapterAdapter adapter = new ChapterAdapter();

    public ChapterListDialog(Context context) {
        super(context, R.style.IOSDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_chapter_list);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Bottom gravity with full width and wrapped height makes the list a sheet along the
            // bottom edge.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        latestView = findViewById(R.id.chapter_list_latest);
        sortView = findViewById(R.id.chapter_list_sort);
        emptyView = findViewById(R.id.chapter_list_empty);
        RecyclerView recyclerView = findViewById(R.id.chapter_list_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        sortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between 0 and 1. The list is reversed in place rather than sorted, so two
                // taps bring back the first order.
                sortType = sortType == 0 ? 1 : 0;
                Collections.reverse(chapters);
                refreshViews();
                if (listener != null) {
                    listener.onSortChanged(sortType);
                }
            }
        });
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });
        findViewById(R.id.chapter_list_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Draws data that setData stored before the first show, when the views did not exist yet,
        // and redraws on each later show.
        refreshViews();
        if (listener != null) {
            listener.onListShown();
        }
    }

    public void setListener(ChapterSelectListener listener) {
        this.listener = listener;
    }

    /** The book's update state text, the playing chapter and the chapters (null keeps none). */
    public void setData(String latestText, AudioChapterInfo current, List<AudioChapterInfo> list) {
        this.latestText = latestText;
        this.current = current;
        // The caller's list is not kept: its elements are copied into the held list, so a later
        // change to it does not show here.
        chapters.clear();
        if (list != null) {
            chapters.addAll(list);
            // Keeps the current sort: while newest-first is on, new data is reversed too, so a
            // refresh does not undo the switch.
            if (sortType == 1) {
                Collections.reverse(chapters);
            }
        }
        // Before onCreate there is nothing to draw; onStart redraws once the dialog shows.
        if (latestView != null) {
            refreshViews();
        }
    }

    /**
     * Needs the views from onCreate; only onStart, the sort click and setData (after the null
     * check) call it.
     */
    private void refreshViews() {
        latestView.setText(latestText);
        sortView.setText(sortType == 0 ? "正序" : "倒序");
        // The empty view is also the refresh button, so it is visible and tappable only when no
        // chapter is held.
        emptyView.setVisibility(chapters.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private class ChapterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_option_row, parent, false);
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final AudioChapterInfo chapter = chapters.get(position);
            TextView row = (TextView) holder.itemView;
            row.setText(chapter.getChapterName());
            // Selection is matched by chapter id rather than by object, so a current taken from
            // another list still marks its row.
            row.setSelected(current != null && current.getChapterId() == chapter.getChapterId());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Worked out before current is overwritten: it decides between
                    // onChapterClicked (same chapter) and onChapterSelected (a different one).
                    boolean playing = current != null && current.getChapterId() == chapter.getChapterId();
                    current = chapter;
                    if (listener != null) {
                        if (playing) {
                            listener.onChapterClicked(chapter);
                        } else {
                            listener.onChapterSelected(chapter);
                        }
                    }
                    // Both kinds of tap close the list after the listener has been told.
                    dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return chapters.size();
        }
    }

    public interface ChapterSelectListener {
        /** The chapter to play now. */
        void onChapterSelected(AudioChapterInfo chapterInfo);

        /** The sort switched: 0 reading order, 1 newest first. */
        void onSortChanged(int sortType);

        /** The list was shown. */
        void onListShown();

        /** The row of the chapter already playing was tapped. */
        void onChapterClicked(AudioChapterInfo chapterInfo);

        /** The user asked to load the list again. */
        void onRefresh();
    }
}
