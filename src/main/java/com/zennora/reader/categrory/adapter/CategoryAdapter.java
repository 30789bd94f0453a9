/*
 * Shows a list of categories in a RecyclerView, choosing for each row between a layered
 * cover-group layout and a single cropped cover image, based on the bean's style value. setItems
 * copies the caller's list into the adapter's own list and redraws. getItemViewType drives both
 * onCreateViewHolder and, when the RecyclerView uses a grid, the span lookup installed in
 * onAttachedToRecyclerView, so style 1 rows get a wider cell. Both holder types bind a name and a
 * cover, and they forward taps to the one listener set through setOnItemClickListener.
 */
package com.zennora.reader.categrory.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.novel.reader.lian.R;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.mvp.model.CategoryBean;
import com.zennora.reader.view.LittleLayerTomatoImageGroup;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Adapter-owned copy of the rows. It stays null until the first setItems call, and
     * getItemCount reports that state as zero rows.
     */
    private List<CategoryBean> items;
    private final LayoutInflater inflater;
    private OnCategoryClickListener listener;


    /**
     * Callback for row taps. It receives the bound bean and the position that row had when it was
     * last bound.
     */
    public interface OnCategoryClickListener {
        void onItemClick(CategoryBean categoryBean, int position);
    }

    public CategoryAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's style is used directly as the view type. A value of 1 selects the layered
        // cover-group layout, and every other value selects the single-cover layout.
        return items.get(position).getStyle();
    }

    public CategoryBean getItem(int position) {
        // Empty lists and out-of-range positions give null instead of throwing, so callers must
        // check the result.
        if (items == null || items.size() <= 0 || position <0 || position >= getItemCount()) {
            return null;
        }
        return items.get(position);
    }

    public void setItems(List<CategoryBean> items) {
        // The contents are copied rather than the list kept, so later changes to the caller's list
        // don't reach the adapter until setItems runs again. The argument must not be null,
        // because addAll would throw.
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // Span sizes count grid columns. With a six-column grid, for example, style 1 rows
            // take 3 columns and sit two per line, while every other row takes 2 and sits three
            // per line.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (getItemViewType(position) == 1) {
                        return 3;
                    } else {
                        return 2;
                    }
                }
            });
            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class, which onCreateViewHolder chose from the view type, so each
        // holder only binds the layout it inflated.
        if (holder instanceof ImageGroupViewHolder)
            ((ImageGroupViewHolder) holder).bind(position, items.get(position));
        else if(holder instanceof CoverViewHolder)
            ((CoverViewHolder) holder).bind(position, items.get(position));

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 1){
            return new ImageGroupViewHolder(inflater.inflate(R.layout.category_list_item_new, parent, false));
        }
        return new CoverViewHolder(inflater.inflate(R.layout.category_list_item, parent, false));
    }

    public class ImageGroupViewHolder extends RecyclerView.ViewHolder {
        private LittleLayerTomatoImageGroup coverGroup;
        private TextView nameView;

        ImageGroupViewHolder(View itemView) {
            super(itemView);
            coverGroup = (LittleLayerTomatoImageGroup) itemView.findViewById(R.id.iv_cate_cover);
            nameView = (TextView) itemView.findViewById(R.id.tv_cate_name);
        }

        public void bind(final int position, final CategoryBean categoryBean) {
            itemView.setTag(position);
            // A null row is hidden and returns early, without a new name, cover or click handler
            // being set.
            if (categoryBean == null) {
                itemView.setVisibility(View.GONE);
                return;
            }
            coverGroup.setCover(categoryBean.getCover(), -1);

            nameView.setText(categoryBean.getName());
            // The listener field is read at tap time, not bind time, so a listener set after
            // binding still gets taps. The position reported is the one captured at this bind.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(categoryBean, position);
                    }
                }
            });
        }
    }
    public class CoverViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverImage;
        private TextView nameView;

        CoverViewHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.iv_cate_cover);
            nameView = (TextView) itemView.findViewById(R.id.tv_cate_name);
        }

        public void bind(final int position, final CategoryBean categoryBean) {
            itemView.setTag(position);
            if (categoryBean == null) {
                itemView.setVisibility(View.GONE);
                return;
            }

            // Glide decodes the cover as a bitmap cropped to fill the view and caches it on disk.
            // It shows the default cover while loading and on error. Loading through the
            // application context ties the request to the app rather than to the screen.
            Glide.with(WKRApplication.getInstance()).load(categoryBean.getCover())
                    .asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_default_cover)
                    .error(R.drawable.ic_default_cover)
                    .into(coverImage);
            nameView.setText(categoryBean.getName());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(categoryBean, position);
                    }
                }
            });
        }
    }
}
