/*
 * Shows a mixed list of NodeDataWraper nodes, where each node's type picks both the layout and how
 * the row is bound. Taps and book impressions go to two optional listeners that are set after
 * construction. The adapter owns the row list: setDataList replaces it and appendDataList extends
 * it, each with the matching notify call, and getDataList hands out that same live list. Actions
 * and title rows only wire their buttons to the ActionListener. Book rows fill their texts from
 * the node's BookInfoBean and send taps to the BookClickListener, and onViewAttachedToWindow
 * reports each time a book row comes on screen.
 */
package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.bean.NodeDataWraper;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RewardAuthorBean;
import com.zennora.reader.view.TomatoImageGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the end-of-book page: the actions block (comment, reward the author, the author's
 * books), the "recommended for you" title with its "more" button, and the recommended books. The
 * view type of a row is its node's type.
 */
public class RecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row types compared against the node's getType(). Any type other than TITLE or ACTIONS is
     * inflated with the book layout.
     */
    public static final int TYPE_TITLE = 5;
    public static final int TYPE_BOOK = 6;
    public static final int TYPE_ACTIONS = 7;

    /** A recommended book was tapped. */
    public interface BookClickListener {
        void onBookClick(BookInfoBean bookInfo);
    }

    /** The page's side of the other rows. */
    public interface ActionListener {
        void onCommentClick();

        void onMoreClick();

        void onAuthorClick();

        /** A book row came on screen. */
        void onBookShow(int position, BookInfoBean bookInfo);

        /** "Reward the author" was tapped; the page fills in the book and opens the reward page. */
        void onRewardAuthor(RewardAuthorBean bean);
    }

    private final Context context;
    private final List<NodeDataWraper> dataList = new ArrayList<>();
    /**
     * Either listener may stay null, and every click and attach path checks for that before
     * calling.
     */
    private BookClickListener bookClickListener;
    private ActionListener actionListener;

    public RecommendAdapter(Context context) {
        this.context = context;
    }

    public void setBookClickListener(BookClickListener listener) {
        this.bookClickListener = listener;
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Returns the adapter's own list, not a copy. Changing it without a notify call leaves the
     * RecyclerView out of step.
     */
    public List<NodeDataWraper> getDataList() {
        return dataList;
    }

    /** Replaces the rows; null clears them. */
    public void setDataList(List<NodeDataWraper> list) {
        dataList.clear();
        if (list != null) {
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** Appends rows after the ones shown. */
    public void appendDataList(List<NodeDataWraper> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // The inserted range starts at the old size. Example: 10 rows plus 5 new ones notifies
        // positions 10 to 14, and the first 10 are not rebound.
        int start = dataList.size();
        dataList.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    @Override
    public int getItemViewType(int position) {
        // The node's type is passed through unchanged, so onCreateViewHolder and onBindViewHolder
        // both branch on the same constants.
        return dataList.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        int layout;
        if (viewType == TYPE_ACTIONS) {
            layout = R.layout.item_recommend_actions;
        } else if (viewType == TYPE_TITLE) {
            layout = R.layout.item_index_layout;
        } else {
            // TYPE_BOOK and any unknown type land here.
            layout = R.layout.item_book_list;
        }
        // An empty anonymous ViewHolder is enough, because every bind looks its views up by id
        // instead of caching them.
        return new RecyclerView.ViewHolder(inflater.inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NodeDataWraper node = dataList.get(position);
        View itemView = holder.itemView;
        // Click listeners are attached on every bind, and setting them again replaces the ones
        // left on a reused view.
        if (node.getType() == TYPE_ACTIONS) {
            itemView.findViewById(R.id.tv_comment).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onCommentClick();
                    }
                }
            });
            itemView.findViewById(R.id.tv_reward).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        // A new, empty bean is created for each tap.
                        actionListener.onRewardAuthor(new RewardAuthorBean());
                    }
                }
            });
            itemView.findViewById(R.id.tv_author).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onAuthorClick();
                    }
                }
            });
        } else if (node.getType() == TYPE_TITLE) {
            ((TextView) itemView.findViewById(R.id.tv_title)).setText(R.string.g5b_recommend_title);
            itemView.findViewById(R.id.tv_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onMoreClick();
                    }
                }
            });
        } else if (node.getData() instanceof BookInfoBean) {
            // Final so that the click listener below keeps the book of this bind.
            final BookInfoBean book = (BookInfoBean) node.getData();
            ((TomatoImageGroup) itemView.findViewById(R.id.tomatoImageGroup)).setData(book.getCover(), book.getMark());
            ((TextView) itemView.findViewById(R.id.txt_book_name)).setText(book.getName());
            ((TextView) itemView.findViewById(R.id.txt_desc)).setText(book.getDescription());
            ((TextView) itemView.findViewById(R.id.txt_auth)).setText(book.getAuthor_name());
            ((TextView) itemView.findViewById(R.id.txt_cate)).setText(book.getCate1_name());
            ((TextView) itemView.findViewById(R.id.txt_finish)).setText(book.getFinish_cn());
            ((TextView) itemView.findViewById(R.id.txt_word_count)).setText(book.getWord_count_cn());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bookClickListener != null) {
                        bookClickListener.onBookClick(book);
                    }
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The adapter position is NO_POSITION (-1) while a row is not in the adapter, and the
        // upper bound guards against a row attached after the list shrank.
        int position = holder.getAdapterPosition();
        if (actionListener == null || position < 0 || position >= dataList.size()) {
            return;
        }
        Object data = dataList.get(position).getData();
        // Only book rows are reported, with their adapter position, which counts the actions and
        // title rows before them. Example: with actions at 0 and the title at 1, the first book is
        // reported at 2.
        if (data instanceof BookInfoBean) {
            actionListener.onBookShow(position, (BookInfoBean) data);
        }
    }
}
