/*
 * Shows category cards, each with a background, up to three cover images, a category name and an
 * optional label. A tap hands the card's inner category bean to the listener. The view type from
 * the data picks one of two layouts, both bound by the same holder. When the category tab V2
 * setting is on and a card has a background image address, that image loads asynchronously. The
 * holder remembers the bean it last bound, so a late load for an earlier bean is ignored.
 * Otherwise the backgrounds alternate between left and right shapes by position.
 */
package com.zennora.reader.categrory.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.novel.reader.lian.R;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.mvp.model.RespBean.CategoryRespBean;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.ReadConfigUtil;
import com.zennora.reader.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class GuessLikeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Own copy of the rows. It is null until setItems runs, and is counted as zero rows until
     * then.
     */
    private List<CategoryRespBean.GuessLikeBean> items;
    private final LayoutInflater inflater;
    private OnGuessLikeClickListener listener;


    /**
     * Receives the inner category bean of the tapped card, not the wrapper, together with the
     * card's bind-time position.
     */
    public interface OnGuessLikeClickListener {
        void onItemClick(CategoryRespBean.GuessLikeCateBean categoryBean, int position);
    }

    public GuessLikeAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes straight from the data. A value of 35 selects the newer card layout,
        // and any other value selects the older one.
        return items.get(position).getView_type();
    }

    public void setItems(List<CategoryRespBean.GuessLikeBean> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.clear();
        // Copies the caller's list rather than keeping it. A null argument would make addAll
        // throw.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnGuessLikeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GuessLikeViewHolder)
            ((GuessLikeViewHolder) holder).bind(position, items.get(position));
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 35){
            return new GuessLikeViewHolder(inflater.inflate(R.layout.category_guess_like_item_new, parent, false));
        }else{
            return new GuessLikeViewHolder(inflater.inflate(R.layout.category_guess_like_item, parent, false));
        }
    }

    private class GuessLikeViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverOne;
        private ImageView coverTwo;
        private ImageView coverThree;
        private TextView nameView;
        private TextView labelView;
        private RelativeLayout rootView;
        /**
         * The bean this holder was last bound to. The async background callback compares it by
         * identity to detect a holder that has since been rebound.
         */
        private CategoryRespBean.GuessLikeBean boundBean;

        GuessLikeViewHolder(View itemView) {
            super(itemView);
            rootView = (RelativeLayout) itemView.findViewById(R.id.root_view);
            coverOne = (ImageView) itemView.findViewById(R.id.iv_cate_cover_one);
            coverTwo = (ImageView) itemView.findViewById(R.id.iv_cate_cover_two);
            coverThree = (ImageView) itemView.findViewById(R.id.iv_cate_cover_three);
            nameView = (TextView) itemView.findViewById(R.id.tv_cate_name);
            labelView = (TextView) itemView.findViewById(R.id.tv_cate_label);
        }

        public void bind(final int position, final CategoryRespBean.GuessLikeBean cateBean) {
            itemView.setTag(position);
            // Recorded before the null check, so a pending background load for the previous bean
            // is discarded even if this row ends up hidden.
            boundBean = cateBean;
            if (cateBean == null || cateBean.getCate() == null) {
                itemView.setVisibility(View.GONE);
                return;
            }
            // Reset to visible because a recycled holder may have been hidden for a null row.
            itemView.setVisibility(View.VISIBLE);

            if (ReadConfigUtil.isCategoryTabV2Enabled()) {
                if (!StringUtil.isEmpty(cateBean.getBg_img())) {
                    // The target requests the image at 154 by 78 dp, converted to pixels. The same
                    // size is then set as the drawable's bounds before it becomes the background.
                    Glide.with(WKRApplication.getInstance()).load(cateBean.getBg_img()).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(new SimpleTarget<GlideDrawable>(DensityUtil.dp2px(154), DensityUtil.dp2px(78)) {
                        @Override
                        public void onResourceReady(final GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            // Skips the update if the load returned nothing or the holder now
                            // shows a different bean; otherwise a slow image could land on the
                            // wrong card.
                            if (resource == null || boundBean != cateBean) {
                                return;
                            }

                            resource.setBounds(0, 0, DensityUtil.dp2px(154), DensityUtil.dp2px(78));
                            rootView.setBackground(resource);
                            // Starts the drawable's animation if it has one and it is not already
                            // running.
                            if (!resource.isRunning()) {
                                resource.start();
                            }
                        }
                    });
                } else {
                    // Even positions get the left shape and odd positions the right, so position 0
                    // is left, 1 is right and 2 is left again.
                    if (position % 2 == 0) {
                        rootView.setBackground(WKRApplication.getInstance().getResources().getDrawable(R.drawable.guess_like_item_left_bg_shape));
                    } else {
                        rootView.setBackground(WKRApplication.getInstance().getResources().getDrawable(R.drawable.guess_like_item_right_bg_shape));
                    }
                }
            }else{
                if (position % 2 == 0) {
                    rootView.setBackground(WKRApplication.getInstance().getResources().getDrawable(R.drawable.guess_like_item_left_bg_shape));
                } else {
                    rootView.setBackground(WKRApplication.getInstance().getResources().getDrawable(R.drawable.guess_like_item_right_bg_shape));
                }
            }

            // Up to three covers are shown, one per slot in list order. With two covers the third
            // slot is hidden, and any entries past the third are ignored. A null or empty list
            // hides all three slots.
            if (cateBean.getCate().getCover() != null && !cateBean.getCate().getCover().isEmpty()) {
                List<String> coverList = cateBean.getCate().getCover();

                coverOne.setVisibility(View.VISIBLE);
                Glide.with(WKRApplication.getInstance()).load(coverList.get(0))
                        .asBitmap()
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.ic_default_cover)
                        .error(R.drawable.ic_default_cover)
                        .into(coverOne);

                if (coverList.size() > 1) {
                    coverTwo.setVisibility(View.VISIBLE);
                    Glide.with(WKRApplication.getInstance()).load(coverList.get(1))
                            .asBitmap()
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.ic_default_cover)
                            .error(R.drawable.ic_default_cover)
                            .into(coverTwo);
                } else {
                    coverTwo.setVisibility(View.GONE);
                }

                if (coverList.size() > 2) {
                    coverThree.setVisibility(View.VISIBLE);
                    Glide.with(WKRApplication.getInstance()).load(coverList.get(2))
                            .asBitmap()
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.ic_default_cover)
                            .error(R.drawable.ic_default_cover)
                            .into(coverThree);
                } else {
                    coverThree.setVisibility(View.GONE);
                }

            } else {
                coverOne.setVisibility(View.GONE);
                coverTwo.setVisibility(View.GONE);
                coverThree.setVisibility(View.GONE);
            }

            // The name comes from the inner category bean, which the earlier null check guarantees
            // is present.
            nameView.setText(cateBean.getCate().getName());

            // The label view is hidden for an empty label and shown again otherwise, because the
            // view may be recycled from a card that had none.
            if(StringUtil.isEmpty(cateBean.getLabel())){
                labelView.setVisibility(View.GONE);
            }else{
                labelView.setVisibility(View.VISIBLE);
                labelView.setText(cateBean.getLabel());
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Passes getCate() as read at tap time from the bean captured at bind,
                        // together with the bind-time position.
                        listener.onItemClick(cateBean.getCate(), position);
                    }
                }
            });
        }
    }
}
