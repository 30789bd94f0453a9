/*
 * Shows the audio player page's sections in a RecyclerView, from IndexedValue items that setData
 * copies in. Each item's index becomes its view type, but every view type inflates the same
 * book-detail layout. Binding fills the title and finish state only when the item's value is a
 * BookDetailModel.
 */
package com.zennora.reader.audioplayer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.audioreader.model.IndexedValue;
import com.zennora.reader.database.model.BookDetailModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The sections of the audio player page below the controls. Each item is an IndexedValue whose
 * index is the section's view type; type 1 is the book's detail (a BookDetailModel): its title
 * and update state.
 */
public class AudioChapterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * The adapter keeps its own copy, so later edits to the caller's list show only after another
     * setData.
     */
    private final List<IndexedValue> items = new ArrayList<>();

    public AudioChapterAdapter(Context context) {
        this.context = context;
    }

    /**
     * Null data just empties the list, giving zero rows; the whole list is redrawn since no
     * per-item change is tracked.
     */
    public void setData(List<IndexedValue> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getIndex();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_audio_book_detail, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass just carries the
        // inflated view.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object value = items.get(position).getValue();
        // instanceof is false for null too, so a null value binds nothing.
        if (value instanceof BookDetailModel) {
            BookDetailModel detail = (BookDetailModel) value;
            ((TextView) holder.itemView.findViewById(R.id.audio_detail_name)).setText(detail.getName());
            ((TextView) holder.itemView.findViewById(R.id.audio_detail_state)).setText(detail.getFinish_cn());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
