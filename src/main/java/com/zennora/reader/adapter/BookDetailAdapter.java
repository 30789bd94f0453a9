/*
 * Shows a mixed list of detail rows whose view kind comes from each row's data type. Chapter rows
 * get a ChapterViewHolder, book rows get a BookViewHolder, and all others get a single TextView,
 * with every view built in code rather than inflated. Binding dispatches on the holder class, so
 * each row's bean must match its type: a chapter row must be a BookDetailChapterBean and a book
 * row a BookInfoBean, or the cast fails. Taps go to one OnItemClickListener read at tap time. A
 * comment's expansion is kept only in its TextView's max line count.
 */
package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.novel.reader.lian.R;
import com.zennora.reader.bean.BaseBookDetailBean;
import com.zennora.reader.mvp.model.BookDetailChapterBean;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.BookDetailRespBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The list under a book's detail header: the comment title and comments, the first chapters
 * shown in full with a "read on" row, the recommendation title and the recommended books. A tap
 * on a comment shows it whole (or short again).
 */
public class BookDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Told what the user tapped in the list. */
    public interface OnItemClickListener {
        void onBookClick(int position, BookInfoBean bookInfo);

        void onCommentTitleClick();

        /** A comment was tapped; expanded says whether it was shown whole before the tap. */
        void onCommentExpand(boolean expanded);

        /** The "read on" row under a chapter; toNextChapter when reading goes on after it. */
        void onReadMoreClick(boolean toNextChapter);

        void onAllCommentClick();
    }

    private final Context context;
    private final List<BaseBookDetailBean> data = new ArrayList<>();
    private OnItemClickListener listener;

    public BookDetailAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** The rows shown; the list itself, so changes to it show after notifyDataSetChanged. */
    public List<BaseBookDetailBean> getData() {
        return data;
    }

    public void setData(List<BaseBookDetailBean> list) {
        // Passing the list from getData would otherwise clear it before copying it back into
        // itself, leaving it empty. The guard keeps its rows and only signals the change.
        if (list != data) {
            data.clear();
            if (list != null) {
                data.addAll(list);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A null list adds nothing but still refreshes every row.
     */
    public void addData(List<BaseBookDetailBean> list) {
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** The row at position, null outside the list. */
    public BaseBookDetailBean getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // This value is also the view type given to onCreateViewHolder, so data types and TYPE
        // values must agree.
        return data.get(position).getDataType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == BaseBookDetailBean.TYPE.BOOK_DETAIL_CHAPTER.getType()) {
            return new ChapterViewHolder(context);
        }
        if (viewType == BaseBookDetailBean.TYPE.BOOK_DETAIL_BOOK.getType()) {
            return new BookViewHolder(context);
        }
        // Comment titles, comments, recommendation titles and any unknown type all share this
        // holder, and bindText tells them apart.
        return new TextViewHolder(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final BaseBookDetailBean item = data.get(position);
        if (holder instanceof ChapterViewHolder) {
            ((ChapterViewHolder) holder).bind((BookDetailChapterBean) item);
            ((ChapterViewHolder) holder).readMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Always passes true, whichever chapter row is tapped.
                        listener.onReadMoreClick(true);
                    }
                }
            });
        } else if (holder instanceof BookViewHolder) {
            final BookInfoBean book = (BookInfoBean) item;
            ((BookViewHolder) holder).bind(book);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Passes the position this row was bound at.
                        listener.onBookClick(position, book);
                    }
                }
            });
        } else {
            bindText((TextViewHolder) holder, item);
        }
    }

    private void bindText(final TextViewHolder holder, BaseBookDetailBean item) {
        TextView textView = holder.textView;
        // A recycled holder may still carry a comment's 3-line limit, so it is reset first to let
        // titles show in full.
        textView.setMaxLines(Integer.MAX_VALUE);
        if (item.getDataType() == BaseBookDetailBean.TYPE.BOOK_DETAIL_COMMENT_TITLE.getType()) {
            Object count = item.getObjectData();
            // The count comes from the row's object data, and null puts an empty string into the
            // format.
            textView.setText(context.getString(R.string.book_detail_comment_title, count == null ? "" : count));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Both callbacks run for one tap, the title callback first.
                        listener.onCommentTitleClick();
                        listener.onAllCommentClick();
                    }
                }
            });
        } else if (item instanceof BookDetailRespBean.DataBean.CommentItemBean) {
            BookDetailRespBean.DataBean.CommentItemBean comment = (BookDetailRespBean.DataBean.CommentItemBean) item;
            textView.setText(comment.getNickname() + "：" + comment.getContent());
            textView.setMaxLines(3);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A comment is bound at 3 lines, so the first tap sees 3, passes expanded =
                    // false and opens it to every line. The next tap sees the large limit, passes
                    // true and closes it to 3 again. Rebinding always resets it to 3.
                    boolean expanded = holder.textView.getMaxLines() != 3;
                    holder.textView.setMaxLines(expanded ? 3 : Integer.MAX_VALUE);
                    if (listener != null) {
                        listener.onCommentExpand(expanded);
                    }
                }
            });
        } else {
            // Any other row, including types not matched above, shows the recommendation title and
            // takes no taps.
            textView.setText(R.string.book_detail_recommend_title);
            textView.setOnClickListener(null);
        }
    }

    private static int dp(Context context, int dp) {
        // Truncates toward zero: 16dp at density 2.75 is 44px, and 8dp at density 1.5 is 12px.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /** A chapter shown in full; refresh applies its font sizes again. */
    public static class ChapterViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView contentView;
        final TextView readMoreView;
        private BookDetailChapterBean chapter;

        ChapterViewHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout layout = (LinearLayout) itemView;
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.setPadding(dp(context, 16), dp(context, 16), dp(context, 16), dp(context, 16));
            titleView = new TextView(context);
            titleView.setTextColor(ContextCompat.getColor(context, R.color.gray_33));
            layout.addView(titleView);
            contentView = new TextView(context);
            contentView.setId(R.id.chapter_content);
            contentView.setTextColor(ContextCompat.getColor(context, R.color.gray_33));
            // Adds 8dp between lines on top of the normal spacing.
            contentView.setLineSpacing(dp(context, 8), 1f);
            layout.addView(contentView);
            readMoreView = new TextView(context);
            readMoreView.setText(R.string.book_detail_read_more);
            readMoreView.setTextColor(ContextCompat.getColor(context, R.color.red_main));
            readMoreView.setPadding(0, dp(context, 16), 0, 0);
            layout.addView(readMoreView);
        }

        /**
         * Keeps the bean so refresh can re-apply its font sizes later without a rebind.
         */
        void bind(BookDetailChapterBean chapter) {
            this.chapter = chapter;
            titleView.setText(chapter.getName());
            contentView.setText(chapter.getChapter_content());
            // The read-on row shows only under chapters whose bean asks for it.
            readMoreView.setVisibility(chapter.isShowBottom() ? View.VISIBLE : View.GONE);
            refresh();
        }

        public void refresh() {
            // Nothing is applied before the first bind.
            if (chapter == null) {
                return;
            }
            // Sizes of zero or below fall back to 20sp for the title and 18sp for the text.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    chapter.getContent_title_font_size() > 0 ? chapter.getContent_title_font_size() : 20);
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    chapter.getContent_font_size() > 0 ? chapter.getContent_font_size() : 18);
        }
    }

    static class BookViewHolder extends RecyclerView.ViewHolder {
        final ImageView coverView;
        final TextView nameView;
        final TextView infoView;

        BookViewHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout layout = (LinearLayout) itemView;
            layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.setPadding(dp(context, 16), dp(context, 8), dp(context, 16), dp(context, 8));
            coverView = new ImageView(context);
            coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The default cover is set as the background, so it shows until a loaded picture is
            // drawn over it.
            coverView.setBackgroundResource(R.drawable.ic_default_cover);
            layout.addView(coverView, new LinearLayout.LayoutParams(dp(context, 60), dp(context, 80)));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(dp(context, 12), 0, 0, 0);
            nameView = new TextView(context);
            nameView.setTextColor(ContextCompat.getColor(context, R.color.gray_33));
            texts.addView(nameView);
            infoView = new TextView(context);
            infoView.setTextColor(ContextCompat.getColor(context, R.color.gray_99));
            infoView.setMaxLines(2);
            texts.addView(infoView);
            layout.addView(texts);
        }

        void bind(BookInfoBean book) {
            nameView.setText(book.getName());
            // Author and description are joined as they are, so a null field appears as the text
            // null.
            infoView.setText(book.getAuthor_name() + " · " + book.getDescription());
            Glide.with(itemView.getContext()).load(book.getCover()).into(coverView);
        }
    }

    static class TextViewHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        TextViewHolder(Context context) {
            super(new TextView(context));
            textView = (TextView) itemView;
            textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setPadding(dp(context, 16), dp(context, 12), dp(context, 16), dp(context, 12));
            textView.setTextColor(ContextCompat.getColor(context, R.color.gray_33));
        }
    }
}
