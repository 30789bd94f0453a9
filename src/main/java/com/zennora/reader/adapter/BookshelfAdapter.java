package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.bean.NodeDataWraper;
import com.zennora.reader.database.model.BookShelfModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The shelf's books, as a grid (show type 2) or a list (1); a tap on a book tells the item
 * listener, a long press the long-click listener. The feed ad, when one was loaded, is the shelf
 * model that carries it.
 */
public class BookshelfAdapter extends RecyclerView.Adapter<BookshelfAdapter.Holder> {
    private final Context context;
    private final List<BookShelfModel> books = new ArrayList<>();
    private final boolean hasHeaderAd;
    private int showType = 1;
    private boolean sdkShelfAdEnabled;
    private BookShelfModel feedAdModel;
    private int feedAdPosition = 1;
    private OnBookClickListener itemClickListener;
    private OnBookClickListener itemLongClickListener;

    /** The shelf page's side of the taps on its books. */
    public interface OnBookClickListener {
        void onShelfBookClick(int position, View view, BookShelfModel model);

        void onItemLongClick(int position, View view, BookShelfModel book);
    }

    /** The shelf page's side of the taps on recommended books. */
    public interface OnRecommendClickListener {
    }

    /** The shelf page's side of the taps on the header nodes. */
    public interface OnNodeClickListener {
    }

    /** The shelf page's side of the taps on the books recommended among the shelf's. */
    public interface OnInsertBookClickListener {
    }

    public BookshelfAdapter(Context context, boolean hasHeaderAd) {
        this.context = context;
        this.hasHeaderAd = hasHeaderAd;
    }

    public void setShowType(int showType) {
        this.showType = showType;
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnBookClickListener listener) {
        itemClickListener = listener;
    }

    public void setItemLongClickListener(OnBookClickListener listener) {
        itemLongClickListener = listener;
    }

    public void setRecommendListener(OnRecommendClickListener listener) {
    }

    public void setHeaderListener(OnNodeClickListener listener) {
    }

    public void setSdkShelfAdEnabled(boolean enabled) {
        sdkShelfAdEnabled = enabled;
    }

    public void setBooks(List<BookShelfModel> shelfBooks) {
        books.clear();
        books.addAll(shelfBooks);
        if (feedAdModel != null) {
            books.add(feedAdPosition < 0 ? books.size() : Math.min(books.size(), feedAdPosition), feedAdModel);
        }
        notifyDataSetChanged();
    }

    /** Shows the feed ad after the given number of books; -1 puts it after the last. */
    public void insertAd(BookShelfModel adModel, int afterCount) {
        books.remove(feedAdModel);
        feedAdModel = adModel;
        feedAdPosition = afterCount;
        books.add(afterCount < 0 ? books.size() : Math.min(books.size(), afterCount), adModel);
        notifyDataSetChanged();
    }

    public void refreshData(List<BookShelfModel> shelfBooks) {
        setBooks(shelfBooks);
    }

    /** The books shown, the feed ad left out. */
    public int getBookCount() {
        return feedAdModel == null ? books.size() : books.size() - 1;
    }

    public boolean hasHeader() {
        return getHeaderCount() > 0;
    }

    public void clear() {
        books.clear();
        feedAdModel = null;
        notifyDataSetChanged();
    }

    /** Rows before the books: the header ad's, when the shelf has one. */
    public int getHeaderCount() {
        return hasHeaderAd ? 1 : 0;
    }

    public Object getItem(int position) {
        int index = position - getHeaderCount();
        return index >= 0 && index < books.size() ? books.get(index) : null;
    }

    /** The shelf's record of the book, or null when it is not shown. */
    public BookShelfModel findBook(int bookId) {
        for (BookShelfModel book : books) {
            if (book.book_id == bookId && book != feedAdModel) {
                return book;
            }
        }
        return null;
    }

    public boolean isEmpty() {
        return books.isEmpty();
    }

    public boolean hasContent() {
        return !books.isEmpty();
    }

    /** The recommended books shown under the shelf's; the shelf shows none. */
    public List<Object> getRecommendList() {
        return null;
    }

    /** The node of recommendations shown under the shelf's books; the shelf shows none. */
    public NodeDataWraper getShelfNodeWrapper() {
        return null;
    }

    /** The item of the header row; the header row (the ad's) carries none. */
    public Object getHeaderItem() {
        return null;
    }

    /** The state of the header's shelf node (1, 2 let the list refresh); 0 without such a node. */
    public int getShelfStatus() {
        return 0;
    }

    /** The banner rows among the shelf's; the shelf shows its banner above the list, so none. */
    public int getBannerCount() {
        return 0;
    }

    public int getShowType() {
        return showType;
    }

    /** Whether recommended books are shown among the shelf's; the shelf shows none. */
    public boolean hasRecommendItem() {
        return false;
    }

    /** In grid mode a book takes 4 of the 12 spans (3 a row), a header or ad row the whole row. */
    public void setSpanSizeLookup(GridLayoutManager layoutManager) {
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Object item = getItem(position);
                return item instanceof BookShelfModel && ((BookShelfModel) item).getAdsBean() == null ? 4 : 12;
            }
        });
        spanLayoutManager = layoutManager;
    }

    /** In list mode each row takes the whole width. */
    public void resetSpanSizeLookup() {
        if (spanLayoutManager != null) {
            spanLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return spanLayoutManager.getSpanCount();
                }
            });
        }
    }

    private GridLayoutManager spanLayoutManager;

    /** On a grid list the spans follow the show type: 3 books a row in grid mode (2), 1 in list mode. */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            spanLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            if (showType == 2) {
                setSpanSizeLookup(spanLayoutManager);
            } else {
                resetSpanSizeLookup();
            }
        }
    }

    public BookShelfModel getFeedAdModel() {
        return feedAdModel;
    }

    public boolean hasFeedAd() {
        return feedAdModel != null;
    }

    public void removeFeedAd() {
        books.remove(feedAdModel);
        feedAdModel = null;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + books.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_bookshelf_book, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final BookShelfModel book = (BookShelfModel) getItem(position);
        holder.name.setText(book == null ? "" : book.book_name);
        if (book != null && downloads.containsKey(book.book_id)) {
            holder.name.append(" " + downloads.get(book.book_id) + "%");
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onShelfBookClick(holder.getAdapterPosition(), v, book);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemLongClickListener != null && book != null) {
                    itemLongClickListener.onItemLongClick(holder.getAdapterPosition(), v, book);
                }
                return true;
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_book_name);
        }
    }

    /** The download progress (percent) of each book being downloaded. */
    private final java.util.Map<Integer, Integer> downloads = new java.util.HashMap<>();

    /** Marks the book as on (1) or off (0) the shelf; a book off the shelf is no longer shown. */
    public void updateShelfState(int bookId, int state) {
        if (state == 0 && books.remove(findBook(bookId))) {
            notifyDataSetChanged();
        }
    }

    public void updateDownloadProgress(int bookId, int progress) {
        downloads.put(bookId, progress);
        notifyDataSetChanged();
    }

    /** Ends the book's download; gives the number of downloads still running. */
    public int removeDownloadTask(int bookId) {
        downloads.remove(bookId);
        notifyDataSetChanged();
        return downloads.size();
    }

    /** Shows the book's corrected record in place of the one shown. */
    public void fixBookShelf(BookShelfModel model) {
        BookShelfModel shown = findBook(model.book_id);
        if (shown != null) {
            books.set(books.indexOf(shown), model);
            notifyDataSetChanged();
        }
    }

    /** Whether a recommended book may go in after the item at position; the shelf shows none among its books. */
    public boolean canInsertRecommend(int position) {
        return false;
    }
}
