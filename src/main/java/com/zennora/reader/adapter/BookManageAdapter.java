/*
 * Lists the shelf books with a check box each and tracks the selection by book id in selectedIds
 * rather than by row, so a selection survives a new setData that reorders the books. Binding
 * checks a row's box when its id is selected. A tap toggles the id, updates the box in place and
 * tells the listener. Pages read the selection back through the getters, which walk the shown
 * books in list order and filter them by selection and buy type.
 */
package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.constant.BuyTypes;
import com.zennora.reader.database.model.BookShelfModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The shelf books of BookManageActivity, each with a select box; a tap on a row selects or
 * unselects it.
 */
public class BookManageAdapter extends RecyclerView.Adapter<BookManageAdapter.Holder> {
    private final Context context;
    private final List<BookShelfModel> list = new ArrayList<>();
    /**
     * Book ids, not positions. The contains checks before each single add keep an id from being
     * added twice.
     */
    private final List<Integer> selectedIds = new ArrayList<>();
    private OnSelectChangeListener listener;

    public interface OnSelectChangeListener {
        void onSelectChanged(int position, View view, BookShelfModel bookShelfModel, boolean selected);
    }

    public BookManageAdapter(Context context) {
        this.context = context;
    }

    public void setOnSelectChangeListener(OnSelectChangeListener listener) {
        this.listener = listener;
    }

    /** Shows these books; selected books no longer among them are unselected. */
    public void setData(List<BookShelfModel> data) {
        list.clear();
        if (data != null) {
            list.addAll(data);
        }
        // Example: with {7, 9} selected and new data holding books 9 and 12, only 9 stays
        // selected. The listener is not told about ids dropped this way.
        List<Integer> kept = new ArrayList<>();
        for (Integer id : selectedIds) {
            if (getPositionById(id) >= 0) {
                kept.add(id);
            }
        }
        selectedIds.clear();
        selectedIds.addAll(kept);
        notifyDataSetChanged();
    }

    public List<Integer> getSelectedIds() {
        // This is the live list, so changes made to it skip notify calls and the listener.
        return selectedIds;
    }

    /** The selected books that can be downloaded: paid books, not audio books. */
    public ArrayList<Integer> getDownloadableIds() {
        // The ids come out in shelf order, not in the order they were selected.
        ArrayList<Integer> ids = new ArrayList<>();
        for (BookShelfModel book : list) {
            if (selectedIds.contains(book.book_id) && !BuyTypes.isFreeType(book.buy_type) && book.audio_flag != 1) {
                ids.add(book.book_id);
            }
        }
        return ids;
    }

    /** The selected free books. */
    public List<Integer> getFreeBookIds() {
        List<Integer> ids = new ArrayList<>();
        for (BookShelfModel book : list) {
            // Free books are counted whatever their audio flag.
            if (selectedIds.contains(book.book_id) && BuyTypes.isFreeType(book.buy_type)) {
                ids.add(book.book_id);
            }
        }
        return ids;
    }

    public void selectBookById(int bookId) {
        // An id that is not shown, or is already selected, changes nothing. The listener is not
        // called either way.
        if (getPositionById(bookId) >= 0 && !selectedIds.contains(bookId)) {
            selectedIds.add(bookId);
            notifyDataSetChanged();
        }
    }

    /** The book's row, -1 when it is not in the list. */
    public int getPositionById(int bookId) {
        // Linear scan that returns the first row with the id.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).book_id == bookId) {
                return i;
            }
        }
        return -1;
    }

    public void selectAll() {
        // Clearing first keeps a second selectAll from adding each id again.
        selectedIds.clear();
        for (BookShelfModel book : list) {
            selectedIds.add(book.book_id);
        }
        notifyDataSetChanged();
    }

    public void deselectAll() {
        selectedIds.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_book_manage, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final BookShelfModel book = list.get(position);
        holder.name.setText(book.book_name);
        holder.check.setChecked(selectedIds.contains(book.book_id));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read at tap time, not at bind time, so repeated taps on the same
                // row alternate.
                boolean selected = !selectedIds.contains(book.book_id);
                if (selected) {
                    selectedIds.add(book.book_id);
                } else {
                    // Integer.valueOf makes this remove by value; the int overload of remove would
                    // treat the id as an index.
                    selectedIds.remove(Integer.valueOf(book.book_id));
                }
                // Only this box is updated; no notify call is made, so other rows are not rebound.
                holder.check.setChecked(selected);
                if (listener != null) {
                    listener.onSelectChanged(holder.getAdapterPosition(), v, book, selected);
                }
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final CheckBox check;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_book_name);
            check = itemView.findViewById(R.id.cb_select);
        }
    }
}
