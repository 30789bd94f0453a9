/*
 * Binds reading-history rows from an inflated layout and keeps a selection list beside the data
 * list for edit mode. Both lists belong to the adapter and are handed out by reference, so the
 * page can read or change them, and setData and leaving edit mode clear the selection. Each bind
 * asks the shelf data manager whether the book is on the shelf. That answer sets the button's text
 * and selected state, which a tap then passes back. Selection uses contains and remove, so it
 * follows the equals of BookHistoryModel.
 */
package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.database.model.BookHistoryModel;
import com.zennora.reader.mvp.presenter.BookShelfDataManager;
import com.zennora.reader.util.ReaderPrefs;
import com.zennora.reader.util.StringUtil;
import com.zennora.reader.view.TomatoImageGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The reading history list with an edit mode. Out of edit mode a tap on a row reads the book and
 * the shelf button adds it to the shelf (or, once on the shelf, reads it); in edit mode a tap
 * selects or unselects the row.
 */
public class BookHistoryAdapter extends RecyclerView.Adapter<BookHistoryAdapter.Holder> {
    private final Context context;
    private final List<BookHistoryModel> list = new ArrayList<>();
    /**
     * Holds models from list, and a model counts as selected when contains finds it.
     */
    private final List<BookHistoryModel> selected = new ArrayList<>();
    private boolean editMode;
    private Listener listener;

    /** The page's side of the rows' taps. */
    public interface Listener {
        /** The shelf button was tapped; isAddShelf is true when the book is already on the shelf. */
        void onItemClick(int position, BookHistoryModel model, boolean isAddShelf);

        /** The row was tapped out of edit mode. */
        void onReadNowClick(int position, BookHistoryModel model);

        /** The row was selected or unselected in edit mode. */
        void onItemSelectChanged(int position, View view, BookHistoryModel model, boolean isChecked);
    }

    public BookHistoryAdapter(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public List<BookHistoryModel> getList() {
        return list;
    }

    public BookHistoryModel getItem(int position) {
        return position >= 0 && position < list.size() ? list.get(position) : null;
    }

    /**
     * Replacing the data clears the selection, so no row of the old list stays selected.
     */
    public void setData(List<BookHistoryModel> data) {
        list.clear();
        selected.clear();
        if (data != null) {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Appending keeps the current selection and notifies only the new range.
     */
    public void addData(List<BookHistoryModel> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        int start = list.size();
        list.addAll(data);
        notifyItemRangeInserted(start, data.size());
    }

    /** Edit mode shows the select boxes; leaving it clears the selection. */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (!editMode) {
            selected.clear();
        }
        notifyDataSetChanged();
    }

    /** The selected rows; the page may change this list. */
    public List<BookHistoryModel> getSelectedList() {
        return selected;
    }

    public void clearSelection() {
        selected.clear();
        notifyDataSetChanged();
    }

    public void selectAll() {
        selected.clear();
        // Selects every row loaded so far, while rows added later by addData start unselected.
        selected.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_book_history_new, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final BookHistoryModel model = list.get(position);
        // Audio books are drawn with mark 0 in place of their own mark.
        holder.cover.setData(model.cover, model.audio_flag == 1 ? 0 : model.mark);
        holder.name.setText(String.valueOf(model.book_name));
        holder.time.setText(model.showTime);
        // Asked on every bind, so a rebind picks up shelf changes made elsewhere.
        final boolean inShelf = BookShelfDataManager.getInstance().isInShelf(model.book_id);
        holder.shelfButton.setSelected(inShelf);
        if (inShelf) {
            String text = ReaderPrefs.getRecentReadingAddedShelfText();
            // A non-empty text stored in preferences replaces the default continue-reading label.
            holder.shelfButton.setText(StringUtil.isEmpty(text) ? context.getString(R.string.continueRead) : text);
        } else {
            holder.shelfButton.setText(R.string.addshelves);
        }
        // Edit mode swaps the shelf button for the select box in every row.
        holder.shelfButton.setVisibility(editMode ? View.GONE : View.VISIBLE);
        holder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // Without this, recycled rows would keep the previous row's tick.
        holder.checkBox.setChecked(selected.contains(model));
        holder.shelfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the selected state set at bind time, which reports whether the book
                    // was on the shelf when the row was last bound.
                    listener.onItemClick(holder.getAdapterPosition(), model, v.isSelected());
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time because the row may have moved since it was bound. It can be
                // NO_POSITION (-1) while a layout is pending.
                int position = holder.getAdapterPosition();
                // editMode is read at tap time, so a row bound before the mode changed still
                // follows the current mode.
                if (!editMode) {
                    if (listener != null) {
                        listener.onReadNowClick(position, model);
                    }
                    return;
                }
                // The first tap on an unselected row adds it and ticks the box, and a second tap
                // removes it and clears the tick.
                boolean checked = !selected.contains(model);
                if (checked) {
                    selected.add(model);
                } else {
                    selected.remove(model);
                }
                holder.checkBox.setChecked(checked);
                if (listener != null) {
                    listener.onItemSelectChanged(position, v, model, checked);
                }
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final AppCompatCheckBox checkBox;
        final TomatoImageGroup cover;
        final TextView name;
        final TextView time;
        final TextView shelfButton;

        Holder(View itemView) {
            super(itemView);
            checkBox = (AppCompatCheckBox) itemView.findViewById(R.id.cb_history_select);
            cover = (TomatoImageGroup) itemView.findViewById(R.id.tomatoImageGroup);
            name = (TextView) itemView.findViewById(R.id.txt_book_name);
            time = (TextView) itemView.findViewById(R.id.txt_book_time);
            shelfButton = (TextView) itemView.findViewById(R.id.iv_recent_read_add_shelf);
        }
    }
}
