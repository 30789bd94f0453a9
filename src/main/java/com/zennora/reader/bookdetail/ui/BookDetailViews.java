/*
 * Holds references to the views of the book detail screen, all looked up once when the object is
 * built. Lookups are scoped: header, toolbar, video and indicator views are searched inside
 * appBarLayout or its children, and bottom-bar labels inside their button containers. Those parent
 * views must therefore be found first, or the chained lookup throws. ViewStubs are stored
 * unexpanded, and the fields for their inflated views are not assigned here.
 */
package com.zennora.reader.bookdetail.ui;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.view.BookChapterExceptionView;
import com.zennora.reader.view.LoginCircleView;
import com.zennora.reader.view.NewChapterBatchSubscribeView;
import com.zennora.reader.view.NewEpubSubscribeView;
import com.zennora.reader.view.NoScrollViewPager;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.VipSubscribeView;
import com.zennora.reader.view.indicator.WKReaderIndicator;
import com.zennora.reader.wkvideo.PlayerContainer;
import com.zennora.reader.wkvideo.WkVideoView;

public class BookDetailViews {

    /**
     * Indicator strip, update time and blur mask, all found inside the app bar.
     */
    public ViewGroup flIndicatorGroup;
    public WKReaderIndicator indicator;
    public TextView tvLastUpdateTime;
    public View viewBlurBgMask;

    /**
     * Collapsing toolbar views; the back button and title are found inside the toolbar.
     */
    public Toolbar toolbar;
    public ImageView ivBack;
    public TextView tvTitle;

    /**
     * Header block with cover, name, author, rating and read-count views, all found inside
     * layoutDetailHeader.
     */
    public ViewGroup layoutDetailHeader;
    public View titleBarPlaceHolder;
    public ImageView ivBookCover;
    public TextView tvBookName;
    public TextView tvAuthorInfo;
    public TextView tvBookInfo;
    public TextView tvCommentStar;
    public RatingBar rbCommentStar;
    public RatingBar rbCommentStarBlack;
    public TextView tvReadCountNum;
    public TextView tvReadCountInfo;
    public View ratingbarViewLine;
    public TextView tvRankListBtn;

    /**
     * Video header views, found inside the app bar alongside the blurred cover.
     */
    public AppBarLayout appBarLayout;
    public View videoStatusBar;
    public PlayerContainer playerContainer;
    public WkVideoView videoView;
    public View viewVideoMask;
    public ImageView ivBlurCover;

    /**
     * Page-level state, exception, login and paging views, found from the activity root.
     */
    public StateView stateView;
    public BookChapterExceptionView exceptionPage;
    public LoginCircleView loginCircleView;
    public NoScrollViewPager viewPager;
    /**
     * Not assigned by bindViews; only the matching stub below is looked up.
     */
    public NewEpubSubscribeView newEpubSubscribeView;
    public ViewStub viewStubNewSubscribeEpub;
    /**
     * These explicit null initializers match Java's default for fields.
     */
    public NewChapterBatchSubscribeView newBatchSubscribeView = null;
    public ViewStub viewStubNewBatchSubscribeChapter = null;
    public VipSubscribeView vipSubscribeView = null;
    public ViewStub viewStubBuyVip = null;

    public ViewGroup flBackTop;

    /**
     * Bottom action bar; each label is found inside its own container.
     */
    public ViewGroup llBottomControl;
    public ViewGroup rlDownload;
    public TextView tvDownload;
    public ViewGroup rlAddShelf;
    public ViewGroup rlReadNow;
    public TextView tvReadNow;
    public TextView tvAddShelf;

    /**
     * Kept until releaseActivity clears it.
     */
    private Activity activity;

    /**
     * Binds at once, so the activity's content view must already be set; otherwise the root
     * lookups return null and the scoped ones throw.
     */
    public BookDetailViews(@NonNull Activity activity) {
        this.activity = activity;
        bindViews(activity);
    }

    /**
     * Order matters: each container is assigned before any child is searched in it.
     */
    private void bindViews(Activity activity) {
        stateView = activity.findViewById(R.id.stateView);
        exceptionPage = activity.findViewById(R.id.exception_page);
        loginCircleView = activity.findViewById(R.id.login_circle_view);
        appBarLayout = activity.findViewById(R.id.app_bar_layout);
        // Every header, video and indicator lookup below dereferences appBarLayout, so it must be
        // present in the layout.
        ivBlurCover = appBarLayout.findViewById(R.id.iv_blur_cover);
        flIndicatorGroup = appBarLayout.findViewById(R.id.fl_indicator_group);
        tvLastUpdateTime = appBarLayout.findViewById(R.id.tv_last_update_time);
        viewBlurBgMask = appBarLayout.findViewById(R.id.view_blur_bg_mask);
        toolbar = appBarLayout.findViewById(R.id.toolbar);
        // Scoped to the toolbar, so only its own back button and title match these ids.
        ivBack = toolbar.findViewById(R.id.iv_back);
        tvTitle = toolbar.findViewById(R.id.tv_title);
        layoutDetailHeader = appBarLayout.findViewById(R.id.layout_detail_header);
        // Looked up under the header block rather than the whole app bar.
        titleBarPlaceHolder = layoutDetailHeader.findViewById(R.id.ll_title_bar_place_holder);
        ivBookCover = layoutDetailHeader.findViewById(R.id.iv_book_cover);
        tvBookName = layoutDetailHeader.findViewById(R.id.tv_book_name);
        tvAuthorInfo = layoutDetailHeader.findViewById(R.id.tv_author_info);
        tvBookInfo = layoutDetailHeader.findViewById(R.id.tv_book_info);
        tvCommentStar = layoutDetailHeader.findViewById(R.id.tv_comment_star);
        rbCommentStar = layoutDetailHeader.findViewById(R.id.rb_comment_star);
        rbCommentStarBlack = layoutDetailHeader.findViewById(R.id.rb_comment_star_black);
        tvReadCountNum = layoutDetailHeader.findViewById(R.id.tv_read_count_num);
        tvReadCountInfo = layoutDetailHeader.findViewById(R.id.tv_read_count_info);
        ratingbarViewLine = layoutDetailHeader.findViewById(R.id.ratingbar_view_line);
        tvRankListBtn = layoutDetailHeader.findViewById(R.id.tv_rank_list_btn);
        videoStatusBar = appBarLayout.findViewById(R.id.video_status_bar);
        playerContainer = appBarLayout.findViewById(R.id.playerContainer);
        videoView = appBarLayout.findViewById(R.id.videoView);
        viewVideoMask = appBarLayout.findViewById(R.id.view_video_mask);
        indicator = appBarLayout.findViewById(R.id.indicator);
        // These four containers are found from the activity root, not from the app bar.
        flBackTop = activity.findViewById(R.id.fl_back_top);
        llBottomControl = activity.findViewById(R.id.ll_bottom_control);
        rlDownload = activity.findViewById(R.id.rl_download);
        // Each label depends on its container having been found on the line before.
        tvDownload = rlDownload.findViewById(R.id.tv_download);
        rlAddShelf = activity.findViewById(R.id.rl_add_shelf);
        tvAddShelf = rlAddShelf.findViewById(R.id.tv_add_shelf);
        rlReadNow = activity.findViewById(R.id.rl_read_now);
        tvReadNow = rlReadNow.findViewById(R.id.tv_read_now);
        viewPager = activity.findViewById(R.id.viewPager);
        // The stubs are cast explicitly and left uninflated, so their layouts are not built during
        // binding.
        viewStubNewSubscribeEpub = (ViewStub) activity.findViewById(R.id.viewStub_new_subscribe_epub);
        viewStubNewBatchSubscribeChapter = (ViewStub) activity.findViewById(R.id.viewStub_new_batch_subscribe_chapter);
        viewStubBuyVip = (ViewStub) activity.findViewById(R.id.viewStub_buy_vip);
    }

    public void releaseActivity(){
        // Drops only the stored activity; every view field keeps its reference.
        this.activity = null;
    }
}
