/*
 * Shows a book's volume and chapter rows from the item_chapter_list layout and reports taps to one
 * listener. setData replaces the rows and the reading position. The update methods change the
 * bought flag on the row objects or the set of downloaded ids, and each one redraws the whole
 * list. Binding reads all of this per row: volume rows are grey and inert, while chapter rows get
 * a colour, a state text and click handlers.
 */
package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.database.model.BookChapterModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows of a book's chapter list: volume rows (type 1) and chapters, the current chapter in red, a
 * chapter that must be bought marked as such (tapping the mark asks to buy it) and downloaded
 * chapters marked as downloaded.
 */
public class ChapterListAdapter extends RecyclerView.Adapter<ChapterListAdapter.ViewHolder> {

    /** Told what the user tapped in the list. */
    public interface ChapterItemClickListener {
        void onChapterClick(BookChapterModel chapterModel);

        void onBuyChapter(int chapterId);

        /** The list got its rows. */
        void onLoadFinished();
    }

    private final Context context;
    private final List<BookChapterModel> items = new ArrayList<>();
    /**
     * Downloaded chapter ids are kept apart from the rows, so setData leaves them in place.
     */
    private final Set<Integer> downloadedIds = new HashSet<>();
    /**
     * -1 until setData gives the chapter being read.
     */
    private int currentChapterId = -1;
    private ChapterItemClickListener listener;

    public ChapterListAdapter(Context context) {
        this.context = context;
    }

    public void setOnChapterClickListener(ChapterItemClickListener listener) {
        this.listener = listener;
    }

    /** Shows these rows (null for none), currentChapterId marked as the chapter being read. */
    public void setData(List<BookChapterModel> list, int currentChapterId) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        this.currentChapterId = currentChapterId;
        notifyDataSetChanged();
        // Called right after the refresh is requested, before the rows are laid out.
        if (listener != null) {
            listener.onLoadFinished();
        }
    }

    /** The row at position, null outside the list. */
    public BookChapterModel getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /** Marks the chapter bought (buy 1) or not (0). */
    public void updateBoughtChapter(int chapterId, int buy) {
        for (BookChapterModel item : items) {
            // Volume rows are skipped, so a volume with the same id is left alone. The row object
            // itself is changed, and the caller's list holds that same object.
            if (item.type != 1 && item.id == chapterId) {
                item.buy = buy;
            }
        }
        notifyDataSetChanged();
    }

    public void updateBoughtChapters(List<Integer> chapterIds, int buy) {
        // A null list changes nothing and skips the refresh.
        if (chapterIds == null) {
            return;
        }
        for (BookChapterModel item : items) {
            if (item.type != 1 && chapterIds.contains(item.id)) {
                item.buy = buy;
            }
        }
        notifyDataSetChanged();
    }

    /** Marks the chapters downloaded (1) or not (0). */
    public void updateDownloadedChapters(List<Integer> chapterIds, int downloaded) {
        if (chapterIds == null) {
            return;
        }
        // Any value other than 1 removes the ids. Ids that are not in the list are still kept in
        // the set.
        if (downloaded == 1) {
            downloadedIds.addAll(chapterIds);
        } else {
            downloadedIds.removeAll(chapterIds);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the adapter's context rather than the parent's.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_chapter_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final BookChapterModel item = items.get(position);
        holder.nameView.setText(item.name);
        holder.itemView.setTag(R.id.data_position, position);
        // Holders are reused, so a volume row must clear the listeners and state text that a
        // chapter row may have left on it.
        if (item.type == 1) {
            holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.gray_99));
            holder.stateView.setText("");
            holder.stateView.setOnClickListener(null);
            holder.itemView.setOnClickListener(null);
            return;
        }
        holder.nameView.setTextColor(ContextCompat.getColor(context,
                item.id == currentChapterId ? R.color.red_main : R.color.gray_33));
        // A paid chapter that is not bought shows the lock. Tapping that text reaches
        // onBuyChapter, because the clickable child takes the tap instead of the row.
        if (item.vip > 0 && item.buy <= 0) {
            holder.stateView.setText(R.string.chapter_locked);
            holder.stateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBuyChapter(item.id);
                    }
                }
            });
        } else {
            // Free or bought chapters show the downloaded mark only when their id is in
            // downloadedIds.
            holder.stateView.setText(downloadedIds.contains(item.id) ? context.getString(R.string.chapter_downloaded) : "");
            holder.stateView.setOnClickListener(null);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChapterClick(item);
                }
            }
        });
    }

    /**
     * Holds the name and state texts, found once in the inflated row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView stateView;

        ViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_chapter_name);
            stateView = itemView.findViewById(R.id.tv_chapter_state);
        }
    }
}
