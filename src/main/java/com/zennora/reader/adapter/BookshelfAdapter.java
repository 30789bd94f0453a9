package com.zennora.reader.adapter;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.bean.NodeDataWraper;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.BookShelfInsertRecommendBookRespBean;
import com.zennora.reader.mvp.model.RespBean.BookshelfRecommendRespBean;

import java.util.ArrayList;
import java.util.List;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.util.ReadProgressUtil;
import java.text.DecimalFormat;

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

        /** The book's settings button (its "more") was tapped. */
        void onBookShelfItemClick(int position, View v, BookShelfModel model);

        /** The feed ad among the books was tapped (at pointDown/pointUp when the view tracked them). */
        void onAdItemClick(int position, BookShelfModel bookShelfModel, View view, Point pointDown, Point pointUp);

        void onAddBookClick();

        /** A recommended book was tapped; the shelf shows none yet, so nothing here calls it. */
        void onBookItemClick(int position, BookInfoBean book);

        /** A book of the shelf opens in the reader. */
        void openBookFromShelf(int bookId);
    }

    /** The shelf page's side of the taps on recommended books. */
    public interface OnRecommendClickListener {
        void onRecommendItemClick(NodeDataWraper shelfNodeDataWraper, BookshelfRecommendRespBean.DataBean itemData, int position, boolean isButtonClick);

        void onAddToShelf(int position, BookshelfRecommendRespBean.DataBean itemData);

        void onRecommendDismiss(int position, int type, BookshelfRecommendRespBean.DataBean item, boolean isShake);

        void onRecommendItemLongClick(int tag, View view, BookshelfRecommendRespBean.DataBean bean);

        void onRecommendBookClick(int position, BookshelfRecommendRespBean.DataBean dataBean);

        void onRecommendDetailClick(int position, BookshelfRecommendRespBean.DataBean dataBean);

        void onRecommendAddClick(int position, BookshelfRecommendRespBean.DataBean data);

        void onVideoClick(int action, Object tag, int position, BookshelfRecommendRespBean.DataBean dataBean);

        void onFeedStyleClick(int pos, int type, BookshelfRecommendRespBean.DataBean itemData);

        void onRefreshBookList(BookshelfRecommendRespBean.DataBean bean, BookshelfRecommendRespBean.RefreshBookListBean refreshBean,
                int position);
    }

    /** The shelf page's side of the taps on the header nodes. */
    public interface OnNodeClickListener {
        void onRecommendBookClick(BookshelfRecommendRespBean.DataBean dataBean, BookInfoBean recommendBook, int type, int pos);

        void onBookstoreClick();

        void onHeaderItemClick();
    }

    /** The shelf page's side of the taps on the books recommended among the shelf's. */
    public interface OnInsertBookClickListener {
        void onCategoryClick(BookShelfInsertRecommendBookRespBean.DataBean dataBean);

        void onInsertRecommendClick(BookShelfInsertRecommendBookRespBean.DataBean bean);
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
    /** The books recommended to fill a new shelf, as nodes of recommend data. */
    private final List<NodeDataWraper> preloadBooks = new ArrayList<>();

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
        float percent = book == null ? 0 : ReadProgressUtil.getReadPercent(book.getReaded_percent(), book.last_chapter_seq_id,
                book.last_chapter_inner_index, book.last_chapter_page_count, book.max_chapter_seq_id);
        holder.progress.setText(percent <= 0 ? "" : context.getString(R.string.shelf_read_progress, new DecimalFormat("#0.0").format(percent)));
        if (book != null && downloads.containsKey(book.book_id)) {
            holder.name.append(" " + downloads.get(book.book_id) + "%");
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentBook = book;
                if (itemClickListener != null && book != null && book.getAdsBean() != null) {
                    itemClickListener.onAdItemClick(holder.getAdapterPosition(), book, v, null, null);
                } else if (itemClickListener != null) {
                    itemClickListener.onShelfBookClick(holder.getAdapterPosition(), v, book);
                }
            }
        });
        holder.more.setVisibility(book == null || book.getAdsBean() != null ? View.GONE : View.VISIBLE);
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentBook = book;
                if (itemClickListener != null) {
                    itemClickListener.onBookShelfItemClick(holder.getAdapterPosition(), v, book);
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
        final View more;
        final TextView progress;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_book_name);
            more = itemView.findViewById(R.id.img_more);
            progress = itemView.findViewById(R.id.tv_read_progress);
        }
    }

    private BookShelfModel currentBook;

    /** The book last tapped (or whose settings were opened), null before any. */
    public BookShelfModel getCurrentBook() {
        return currentBook;
    }

    /** The place of the row among the books (the header rows left out). */
    public int getRealPosition(int position) {
        return position - getHeaderCount();
    }

    /** Whether recommendations may go in after the row; the shelf shows none among its books. */
    public boolean canInsertRecommend(int position) {
        return false;
    }

    /** The user signed in or out: the rows are bound again (no row shows the sign-in yet). */
    public void setLoggedIn(boolean loggedIn) {
        notifyDataSetChanged();
    }

    /** True when the shelf shows books of the user's (the feed ad aside). */
    public boolean hasShelfBooks() {
        return getBookCount() > 0;
    }

    /** Shows a book's new read position (from the reader) on its row. */
    public void updateReadStatus(int bookId, BookReadStatusModel status) {
        BookShelfModel book = findBook(bookId);
        if (book == null || status == null) {
            return;
        }
        book.setReadStatus(status);
        notifyItemChanged(getHeaderCount() + books.indexOf(book));
    }

    public boolean hasPreloadBooks() {
        return !preloadBooks.isEmpty();
    }

    public void setPreloadBooks(List<NodeDataWraper> books) {
        preloadBooks.clear();
        addPreloadBooks(books);
    }

    public void addPreloadBooks(List<NodeDataWraper> books) {
        preloadBooks.addAll(books);
        notifyDataSetChanged();
    }

    /** A recommendation to show after the shelf book at position; the shelf shows none (see getRecommendList). */
    public void insertRecommendBook(int position, BookShelfInsertRecommendBookRespBean.DataBean book) {
    }

    private final List<Integer> selectedIds = new ArrayList<>();

    /** Marks (or unmarks) the books the user picked on the manage page, until the shelf is left. */
    public void setSelectedIds(List<Integer> ids, boolean selected) {
        selectedIds.removeAll(ids);
        if (selected) {
            selectedIds.addAll(ids);
        }
        notifyDataSetChanged();
    }

    public boolean hasPendingItems() {
        return !selectedIds.isEmpty();
    }

    public int getPendingCount() {
        return selectedIds.size();
    }

    public void clearSelectedIds() {
        selectedIds.clear();
        notifyDataSetChanged();
    }

    /** The place of a recommended book among the recommendations, which follow the books. */
    public int getRecommendPosition(int position) {
        return position - getHeaderCount() - books.size();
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
}
