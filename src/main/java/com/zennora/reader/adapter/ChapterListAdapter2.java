package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.mvp.model.RespBean.BookReadRespBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The chapter list of the download page: header rows (type 1, e.g. a volume) and chapter rows,
 * each chapter with a check box and its state (free, bought, its price, downloaded). Tapping a
 * chapter selects or clears it, tapping a header selects or clears the chapters under it; the
 * listener hears the count and price of the selection. A chapter is downloaded once its text came
 * (a BookReadRespBean while the list is shown); downloaded chapters leave the selection and can no
 * longer be chosen.
 */
public class ChapterListAdapter2 extends RecyclerView.Adapter<ChapterListAdapter2.ViewHolder> {
    private static final int TYPE_CHAPTER = 0;
    private static final int TYPE_HEADER = 1;

    /** The page's side of the list. */
    public interface ChapterAdapterListener {
        /** The selection changed: chapterCount chapters to download, price points to pay for them. */
        void onSelectionChanged(int chapterCount, int price);
    }

    private final Context context;
    private final List<BookChapterModel> items = new ArrayList<>();
    private final Set<Integer> selectedIds = new LinkedHashSet<>();
    private final Set<Integer> downloadedIds = new HashSet<>();
    private ChapterAdapterListener listener;

    public ChapterListAdapter2(Context context) {
        this.context = context;
    }

    public void setClickListener(ChapterAdapterListener listener) {
        this.listener = listener;
    }

    /** Shows the rows; chosen chapters that are still in the list stay chosen. */
    public void setData(List<BookChapterModel> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        Set<Integer> ids = new HashSet<>();
        for (BookChapterModel chapter : chapters()) {
            ids.add(chapter.id);
        }
        selectedIds.retainAll(ids);
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    /** The row at the position, null when there is none. */
    public BookChapterModel getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(items.get(position)) ? TYPE_HEADER : TYPE_CHAPTER;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            return new ViewHolder(inflater.inflate(R.layout.item_download_volume, parent, false));
        }
        return new ViewHolder(inflater.inflate(R.layout.item_download_chapter, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final BookChapterModel model = items.get(position);
        holder.itemView.setTag(R.id.data_position, position);
        holder.nameView.setText(model.name);
        if (isHeader(model)) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleGroup(holder.getAdapterPosition());
                }
            });
            return;
        }
        boolean downloaded = downloadedIds.contains(model.id);
        holder.checkBox.setChecked(selectedIds.contains(model.id));
        holder.checkBox.setEnabled(!downloaded);
        if (downloaded) {
            holder.stateView.setText("已下载");
        } else if (model.vip <= 0) {
            holder.stateView.setText("免费");
        } else if (model.buy > 0) {
            holder.stateView.setText("已购买");
        } else {
            holder.stateView.setText(model.price + " 点");
        }
        holder.stateView.setTextColor(ContextCompat.getColor(context,
                !downloaded && model.vip > 0 && model.buy <= 0 ? R.color.red_main : R.color.gray_99));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadedIds.contains(model.id)) {
                    return;
                }
                if (!selectedIds.remove(model.id)) {
                    selectedIds.add(model.id);
                }
                notifyItemChanged(holder.getAdapterPosition());
                notifySelectionChanged();
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        EventBus.getDefault().unregister(this);
    }

    /**
     * A chapter's text came: the chapter is downloaded. Heard before the page (priority 1), so
     * the page's counts already leave it out.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    public void handleChapterDownloaded(BookReadRespBean resp) {
        if (resp.getCode() != 0 || !resp.hasData()) {
            return;
        }
        int id = resp.getData().getChapter_id();
        for (int i = 0; i < items.size(); i++) {
            BookChapterModel model = items.get(i);
            if (!isHeader(model) && model.id == id) {
                downloadedIds.add(id);
                selectedIds.remove(id);
                notifyItemChanged(i);
                return;
            }
        }
    }

    /** Selects the chapter with the id, unless it is downloaded. */
    public void selectChapterById(int id) {
        if (!downloadedIds.contains(id)) {
            selectedIds.add(id);
            notifyDataSetChanged();
            notifySelectionChanged();
        }
    }

    public void selectAllChapters() {
        select(ALL);
    }

    /** Selects the chapters that must be bought and are not bought yet. */
    public void selectAllPurchasable() {
        select(PURCHASABLE);
    }

    public void selectAllFree() {
        select(FREE);
    }

    public void clearFilter() {
        select(NONE);
    }

    /** The ids of the chosen chapters, in list order. */
    public List<Integer> getSelectedIds() {
        List<Integer> ids = new ArrayList<>();
        for (BookChapterModel chapter : chapters()) {
            if (selectedIds.contains(chapter.id)) {
                ids.add(chapter.id);
            }
        }
        return ids;
    }

    public int getSelectedCount() {
        return getSelectedIds().size();
    }

    /** How many chosen chapters are still to download. */
    public int getChapterCount() {
        return getSelectedCount();
    }

    /** Points to pay for the chapters with the ids: those that must be bought and are not yet. */
    public int getSelectedPrice(List<Integer> ids) {
        int price = 0;
        if (ids == null) {
            return 0;
        }
        for (BookChapterModel chapter : chapters()) {
            if (ids.contains(chapter.id)) {
                price += unpaidPrice(chapter);
            }
        }
        return price;
    }

    /** Points to pay for n chapters from the one with the id on, in list order. */
    public int getChapterPrice(int id, int n) {
        int price = 0;
        int counted = 0;
        boolean started = false;
        for (BookChapterModel chapter : chapters()) {
            if (chapter.id == id) {
                started = true;
            }
            if (started) {
                if (counted >= n) {
                    break;
                }
                price += unpaidPrice(chapter);
                counted++;
            }
        }
        return price;
    }

    private int unpaidPrice(BookChapterModel chapter) {
        return chapter.vip > 0 && chapter.buy <= 0 && !downloadedIds.contains(chapter.id) ? chapter.price : 0;
    }

    private static final int NONE = 0;
    private static final int ALL = 1;
    private static final int PURCHASABLE = 2;
    private static final int FREE = 3;

    /** Replaces the selection by the chapters of the kind. */
    private void select(int kind) {
        selectedIds.clear();
        for (BookChapterModel chapter : chapters()) {
            if (downloadedIds.contains(chapter.id)) {
                continue;
            }
            if (kind == ALL || (kind == FREE && chapter.vip <= 0)
                    || (kind == PURCHASABLE && chapter.vip > 0 && chapter.buy <= 0)) {
                selectedIds.add(chapter.id);
            }
        }
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    /** Selects the chapters under the header, or clears them when all are selected already. */
    private void toggleGroup(int headerPosition) {
        List<Integer> group = new ArrayList<>();
        for (int i = headerPosition + 1; i < items.size() && !isHeader(items.get(i)); i++) {
            if (!downloadedIds.contains(items.get(i).id)) {
                group.add(items.get(i).id);
            }
        }
        if (group.isEmpty()) {
            return;
        }
        if (selectedIds.containsAll(group)) {
            selectedIds.removeAll(group);
        } else {
            selectedIds.addAll(group);
        }
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    private void notifySelectionChanged() {
        if (listener != null) {
            listener.onSelectionChanged(getSelectedCount(), getSelectedPrice(getSelectedIds()));
        }
    }

    private List<BookChapterModel> chapters() {
        List<BookChapterModel> chapters = new ArrayList<>();
        for (BookChapterModel model : items) {
            if (!isHeader(model)) {
                chapters.add(model);
            }
        }
        return chapters;
    }

    private static boolean isHeader(BookChapterModel model) {
        return model != null && model.type == 1;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final CheckBox checkBox;
        final TextView stateView;

        ViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_select);
            stateView = (TextView) itemView.findViewById(R.id.tv_state);
        }
    }
}
