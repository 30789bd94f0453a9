/*
 * Lays out categories in a RecyclerView as three kinds of row: section titles, large cover cells
 * and text-only cells. The kind comes from each bean: the title flag first, then a label id of
 * "0", then everything else. The same kind number drives onCreateViewHolder and the grid span
 * lookup installed on attach, so titles fill a whole row. setItems copies the rows and stores a
 * compact flag that only the cover cells read when they bind, to shrink their text and margins.
 * Cover and text cells forward taps to the one listener; titles set no click handler.
 */
package com.zennora.reader.categrory.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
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
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.view.roundimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class CategoryV2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Own copy of the rows. It is null until the first setItems call, and getItemCount then
     * reports zero.
     */
    private List<CategoryBean> items;
    private final LayoutInflater inflater;
    private OnCategoryItemClickListener listener;
    /**
     * Set on each setItems call and read by HotViewHolder on every bind, so a change shows only
     * after the redraw that setItems triggers.
     */
    private boolean compact;

    public CategoryV2Adapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The order of checks matters. A title whose label id is "0" is still a title (3). Only
        // non-title beans are split into 2 for label id "0" and 1 for everything else.
        if (items.get(position).isTitle()) {
            return 3;
        } else if (items.get(position).getLabel_id().equals("0")) {
            return 2;
        } else {
            return 1;
        }
    }

    public CategoryBean getItem(int position) {
        // Returns null for an empty list or any position outside 0..size-1, instead of throwing.
        if (items == null || items.size() <= 0 || position < 0 || position >= getItemCount()) {
            return null;
        }
        return items.get(position);
    }

    /**
     * The caller's list is copied, not kept. Passing null would make addAll throw.
     */
    public void setItems(List<CategoryBean> items, boolean compact) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.clear();
        this.items.addAll(items);
        this.compact = compact;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnCategoryItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    // With a six-column grid, for example, a title (3) takes the full row,
                    // label-"0" cells (2) take half so two share a row, and other cells take a
                    // third so three share a row.
                    if (type == 3) {
                        return 6;
                    } else if (type == 2) {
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
        // Each holder class matches the layout that onCreateViewHolder inflated for the row's
        // kind.
        if (holder instanceof OtherViewHolder) {
            ((OtherViewHolder) holder).bind(position, items.get(position));
        } else if (holder instanceof HotViewHolder)
            ((HotViewHolder) holder).bind(position, items.get(position));
        else if (holder instanceof TitleViewHolder)
            ((TitleViewHolder) holder).bind(position, items.get(position));
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new OtherViewHolder(inflater.inflate(R.layout.category_list_item_v2_other, parent, false));
        } else if (viewType == 2) {
            return new HotViewHolder(inflater.inflate(R.layout.category_list_item_v2_hot, parent, false));
        } else {
            // Any kind other than 1 or 2 gets the title layout, and getItemViewType only ever
            // returns 3 besides those two.
            return new TitleViewHolder(inflater.inflate(R.layout.category_list_item_v2_title, parent, false));
        }
    }

    public class HotViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView coverImage;
        private ImageView hotLogo;
        private TextView nameView;

        HotViewHolder(View itemView) {
            super(itemView);
            coverImage = (RoundedImageView) itemView.findViewById(R.id.iv_book_img);
            nameView = (TextView) itemView.findViewById(R.id.tv_hot_name);
            hotLogo = (ImageView) itemView.findViewById(R.id.iv_hot_logo);
        }

        public void bind(final int position, final CategoryBean categoryBean) {
            itemView.setTag(position);
            if (categoryBean == null) {
                itemView.setVisibility(View.GONE);
                return;
            }

            // Loads the cover as a bitmap cropped to fill the view and cached on disk, showing the
            // default cover while loading and on error.
            Glide.with(WKRApplication.getInstance()).load(categoryBean.getCover())
                    .asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_default_cover)
                    .error(R.drawable.ic_default_cover)
                    .into(coverImage);
            // Margins and text size are reapplied on every bind because recycled holders keep the
            // values set for an earlier row. The casts require both views to sit in a
            // ConstraintLayout.
            ConstraintLayout.LayoutParams nameLp = (ConstraintLayout.LayoutParams) nameView.getLayoutParams();
            ConstraintLayout.LayoutParams imageLp = (ConstraintLayout.LayoutParams) coverImage.getLayoutParams();
            // In compact mode the text is 15sp, the name is indented 12dp on the left only, and
            // there is a 12dp gap right of the image. Otherwise the text is 16sp, the name has
            // 16dp on both sides, and there is 16dp right of the image. dp2px converts each value
            // to pixels.
            if (compact) {
                nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                nameLp.setMargins(DensityUtil.dp2px(12f), 0, 0, 0);
                imageLp.setMargins(0, 0, DensityUtil.dp2px(12f), 0);
            } else {
                nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                nameLp.setMargins(DensityUtil.dp2px(16f), 0, DensityUtil.dp2px(16f), 0);
                imageLp.setMargins(0, 0, DensityUtil.dp2px(16f), 0);
            }
            nameView.setLayoutParams(nameLp);
            coverImage.setLayoutParams(imageLp);
            nameView.setText(categoryBean.getName());
            // The hot badge shows only when is_hot equals 1, and it is hidden explicitly
            // otherwise, so a badge from a recycled row does not linger.
            if(categoryBean.getIs_hot() == 1){
                hotLogo.setVisibility(View.VISIBLE);
            } else{
                hotLogo.setVisibility(View.GONE);
            }
            // The position is captured at bind time, while the listener is read when the tap
            // happens.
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

    public class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        TitleViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_type_title);
        }

        public void bind(final int position, final CategoryBean item) {
            itemView.setTag(position);
            if (item == null) {
                itemView.setVisibility(View.GONE);
                return;
            }
            // This cast requires the RecyclerView to use a GridLayoutManager. A title with label
            // id "0" gets an 8dp top gap and any other title gets 17dp. The gap is set on each
            // bind so a recycled title does not keep the last value.
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) itemView.getLayoutParams();
            if (item.getLabel_id().equals("0")) {
                lp.setMargins(0, DensityUtil.dp2px(8f), 0, 0);
            } else {
                lp.setMargins(0, DensityUtil.dp2px(17f), 0, 0);
            }
            itemView.setLayoutParams(lp);
            titleView.setText(item.getName());
        }
    }

    public class OtherViewHolder extends RecyclerView.ViewHolder {
        private ImageView hotLogo;
        private TextView nameView;

        public OtherViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_other_type);
            hotLogo = (ImageView) itemView.findViewById(R.id.iv_hot_logo);
        }

        public void bind(final int position, final CategoryBean categoryBean) {
            itemView.setTag(position);
            if (categoryBean == null) {
                itemView.setVisibility(View.GONE);
                return;
            }
            // Follows the same is_hot rule as the cover cells: the badge is shown only for 1 and
            // hidden for anything else.
            if(categoryBean.getIs_hot() == 1){
                hotLogo.setVisibility(View.VISIBLE);
            } else{
                hotLogo.setVisibility(View.GONE);
            }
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

    /**
     * Receives the tapped bean and its bind-time position. Titles never call it.
     */
    public interface OnCategoryItemClickListener {
        void onItemClick(CategoryBean categoryBean, int position);
    }
}
