/*
 * Renders a book-detail page inside the reader: title, author, cover, a score/readers/reward
 * strip, an optional banner, the intro and one hot comment, all tinted with colors from a theme
 * model. bindData is the main entry point. It applies colors, fills text, loads bitmaps through a
 * shared loader with default images as fallback, and keeps a running height estimate that decides
 * how many intro and comment lines fit within the given visible height. The isTouchIn methods test
 * raw coordinates against each section's global rect shifted by screenOffset, so setScreenOffset
 * should be called before them. A slide tip is shown once per release cycle and hidden later by a
 * posted runnable.
 */
package com.zennora.reader.engine.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.audioreader.notification.BookDetailCallback;
import com.zennora.reader.bookdetail.util.ScoreUtil;
import com.zennora.reader.config.ReadThemeConfig;
import com.zennora.reader.config.ThemeHelper;
import com.zennora.reader.database.model.ThemeClassifyResourceModel;
import com.zennora.reader.download.NotificationUtil;
import com.zennora.reader.mvp.model.NewReadDetailResp;
import com.zennora.reader.mvp.model.RespBean.NewCommentListRespBean;
import com.zennora.reader.mvp.model.RewardUserInfo;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.TextLayoutUtils;
import com.zennora.reader.view.CircleImageView;
import com.zennora.reader.view.CustomRatingBar;
import com.zennora.reader.view.TomatoImageGroup;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ReadBookDetailCoverView extends FrameLayout {

    /**
     * Pixel size requested from the bitmap loader for each of the three reward avatars.
     */
    private final int rewardAvatarSize = DensityUtil.dp2px(20.0F);
    private RelativeLayout aboveBookInfoLayout;
    /**
     * Pixel size requested for the comment avatar and also for the banner icon in setBannerData.
     */
    private final int commentAvatarSize = DensityUtil.dp2px(24.0F);
    private View aboveBookInfoLine;
    private RelativeLayout bookIntroLayout;
    private TextView bookNameText;
    /**
     * 加载的图片的宽度
     */
    private final int coverWidth = DensityUtil.dp2px(102.0F);
    private TextView authorNameText;
    /**
     * 加载的图片的高度
     */
    private final int coverHeight = DensityUtil.dp2px(136.0F);
    private TomatoImageGroup coverImage;
    private TextView bookDescText;
    private LinearLayout rankDescLayout;
    private TextView rankDescText;
    private LinearLayout bookStatusLayout;
    private TextView scoreText;
    private TextView scoreUnitText;
    private CustomRatingBar scoreRatingBar;
    private TextView readNowCountText;
    private TextView readNowCountUnitText;
    private TextView readNowCountDescText;
    private LinearLayout rewardPeopleLayout;
    private CircleImageView rewardHead1;

    /**
     * Set by bindData and read by setBannerData's icon load and by hideTipRunnable; release sets
     * it back to null.
     */
    private BookDetailCallback loadListener;
    private CircleImageView rewardHead2;
    private CircleImageView rewardHead3;
    private LinearLayout rewardHead1Layout;
    private LinearLayout rewardHead2Layout;
    private LinearLayout rewardHead3Layout;
    private TextView rewardDescText;
    private View bookStatusLine;
    private LinearLayout bannerLayout;
    private TextView bannerNameText;
    private TextView bannerContentText;
    private View bannerLine;
    private LinearLayout bookIntroMoreLayout;
    private TextView bookIntroContentText;
    private TextView bookIntroTitleText;
    private TextView bookIntroMoreNameText;
    private ImageView bookIntroMoreArrow;
    private View bookInfoLine;
    private RelativeLayout commentLayout;
    private LinearLayout commentMoreLayout;
    private TextView commentMoreNumText;
    private CircleImageView commentAvatar;
    private TextView commentContentText;
    private TextView commentTitleText;
    private ImageView commentMoreArrow;
    private RelativeLayout bookDetailBgLayout;
    /**
     * The three colors are assigned in bindData; setBannerData reads secondaryColor, so a banner
     * colored there uses whatever the last bind stored.
     */
    private int primaryColor;
    private int secondaryColor;
    private int dividerColor;
    private ImageView rewardArrow;
    private ImageView guideImage;

    /**
     * Each drawable is mutated so the color filters applied in bindData change only this
     * instance's state, not other drawables loaded from the same resource.
     */
    private final Drawable fullStarDrawable = getContext().getResources().getDrawable(R.drawable.read_score_star_full).mutate();
    private final Drawable halfStarDrawable = getContext().getResources().getDrawable(R.drawable.read_score_star_half).mutate();
    private final Drawable emptyStarDrawable = getContext().getResources().getDrawable(R.drawable.read_score_star_empty).mutate();
    private final Drawable detailBgDrawable = getResources().getDrawable(R.drawable.ic_read_book_detail_bg).mutate();
    /**
     * One instance is set as the background of all three reward-head layouts, so a single color
     * filter tints all of them.
     */
    private final Drawable avatarBgDrawable = getContext().getResources().getDrawable(R.drawable.bg_read_detail_avatar).mutate();


    /**
     * Holds the last non-null banner passed to setBannerData; once set, bindData reuses it instead
     * of the book's first banner, and passing null does not clear it.
     */
    private NewReadDetailResp.DataBean.BannerInfo bannerInfo;
    private NewReadDetailResp.DataBean bookData;
    private ThemeHelper.ThemeBackground themeStyle;
    /**
     * Shift passed with each hit-test rect to NotificationUtil.offsetRect before the containment
     * check; set by setScreenOffset.
     */
    private Point screenOffset = new Point();
    /**
     * Scratch rect reused by every hit test and by getBannerRect, so a rect returned from
     * getBannerRect is overwritten by the next call.
     */
    private final Rect visibleRect = new Rect();

    public ReadBookDetailCoverView(@NonNull Context context) {
        this(context, null);
    }

    public ReadBookDetailCoverView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReadBookDetailCoverView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private LinearLayout slideTipLayout;
    /**
     * Top margin plus bottom margin of the background layout; bindData starts its height estimate
     * from this value.
     */
    private int topOffset;

    /**
     * Inflates the layout into this view, binds every child view and sets the background layout's
     * top margin. The margin starts at 19dp, and in full-screen reading on a notched device it
     * grows by the status bar height minus 5dp. If dp2px scales by a density of 3 and the status
     * bar is 72px, the margin is 57 + 72 - 15 = 114px.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_read_book_detail, this, true);
        bookNameText = (TextView) findViewById(R.id.book_name);
        authorNameText = (TextView) findViewById(R.id.author_name);
        bookDescText = (TextView) findViewById(R.id.book_desc);
        rankDescLayout = (LinearLayout) findViewById(R.id.ll_book_rank_desc);
        rankDescText = (TextView) findViewById(R.id.tv_book_rank_desc);
        bookStatusLayout = (LinearLayout) findViewById(R.id.ll_muddle_book_status);
        LinearLayout scoreLayout = (LinearLayout) findViewById(R.id.ll_score);
        scoreText = (TextView) findViewById(R.id.score_text_tv);
        scoreUnitText = (TextView) findViewById(R.id.score_text_tv_unit);
        scoreRatingBar = (CustomRatingBar) findViewById(R.id.score_rate_rb);
        LinearLayout readNowLayout = (LinearLayout) findViewById(R.id.ll_read_now_count);
        readNowCountText = (TextView) findViewById(R.id.tv_read_now_count);
        readNowCountUnitText = (TextView) findViewById(R.id.tv_read_now_count_unit);
        readNowCountDescText = (TextView) findViewById(R.id.tv_read_now_count_desc);
        rewardPeopleLayout = (LinearLayout) findViewById(R.id.ll_reward_people);
        rewardHead1 = (CircleImageView) findViewById(R.id.iv_reward_head1);
        rewardHead2 = (CircleImageView) findViewById(R.id.iv_reward_head2);
        rewardHead3 = (CircleImageView) findViewById(R.id.iv_reward_head3);
        rewardHead1Layout = (LinearLayout) findViewById(R.id.ll_reward_head1);
        rewardHead2Layout = (LinearLayout) findViewById(R.id.ll_reward_head2);
        rewardHead3Layout = (LinearLayout) findViewById(R.id.ll_reward_head3);
        rewardDescText = (TextView) findViewById(R.id.tv_reward_desc);
        bookStatusLine = findViewById(R.id.v_muddle_book_status_line);
        bannerLayout = (LinearLayout) findViewById(R.id.ll_banner);
        bannerNameText = (TextView) findViewById(R.id.tv_banner_name);
        bannerContentText = (TextView) findViewById(R.id.tv_banner_content);
        bannerLine = findViewById(R.id.v_muddle_banner_line);
        bookIntroMoreLayout = (LinearLayout) findViewById(R.id.ll_book_intro_more);
        bookIntroContentText = (TextView) findViewById(R.id.tv_book_intro_content);
        bookIntroTitleText = (TextView) findViewById(R.id.tv_book_intro_title);
        bookIntroMoreNameText = (TextView) findViewById(R.id.tv_book_intro_more_name);
        bookIntroMoreArrow = (ImageView) findViewById(R.id.iv_book_intro_more_arrow);
        bookInfoLine = findViewById(R.id.v_book_info_line);
        commentLayout = (RelativeLayout) findViewById(R.id.rl_book_comment);
        commentMoreLayout = (LinearLayout) findViewById(R.id.ll_book_comment_more);
        commentMoreNumText = (TextView) findViewById(R.id.tv_book_comment_more_num);
        commentAvatar = (CircleImageView) findViewById(R.id.iv_comment_avatar);
        commentContentText = (TextView) findViewById(R.id.tv_book_comment_content);
        coverImage = (TomatoImageGroup) findViewById(R.id.iv_book_cover);
        commentTitleText = (TextView) findViewById(R.id.tv_book_comment_title);
        commentMoreArrow = (ImageView) findViewById(R.id.iv_book_comment_more);
        aboveBookInfoLine = findViewById(R.id.v_above_book_info_line);
        bookDetailBgLayout = (RelativeLayout) findViewById(R.id.rl_read_book_detail_bg);
        rewardArrow = (ImageView) findViewById(R.id.iv_reward_arrow);
        slideTipLayout = (LinearLayout) findViewById(R.id.slide_tip_ll);
        bannerPointText = (TextView) findViewById(R.id.tv_banner_point);
        bannerIcon = (CircleImageView) findViewById(R.id.iv_banner_icon);

        aboveBookInfoLayout = (RelativeLayout) findViewById(R.id.rl_above_book_info);
        bookIntroLayout = (RelativeLayout) findViewById(R.id.rl_book_intro);
        guideImage = (ImageView) findViewById(R.id.git_read_guide);

        int top = 19;
        top = DensityUtil.dp2px(top);
        if (ReaderSettings.getInstance().isFullScreenRead() && DeviceUtils.hasNotch(WKRApplication.getInstance())) {
            top += DensityUtil.getStatusBarHeight(WKRApplication.getInstance()) - DensityUtil.dp2px(5);
        }
        // LayoutParams here resolves to FrameLayout.LayoutParams, so the cast needs the background
        // layout's parent to supply that type.
        LayoutParams layoutParams = (LayoutParams) bookDetailBgLayout.getLayoutParams();
        layoutParams.topMargin = top;
        topOffset = top + layoutParams.bottomMargin;
    }


    /**
     * Fills every section from bookData and sizes the intro and comment to the space left in
     * visibleHeight. A null bookData returns at once and leaves the previous content in place. The
     * callback is stored and passed to every bitmap load; showTip asks for the one-time slide tip.
     */
    public void bindData(NewReadDetailResp.DataBean bookData, BookDetailCallback callback, ThemeClassifyResourceModel themeClassifyResourceModel, int visibleHeight, boolean showTip) {
        if (bookData == null) {
            return;
        }
        loadListener = callback;
        this.bookData = bookData;

        dividerColor = ReadThemeConfig.getDividerColor();
        primaryColor = ThemeHelper.getTitleTextColor(themeClassifyResourceModel);
        secondaryColor = ThemeHelper.getTextColor(themeClassifyResourceModel);
        themeStyle = ThemeHelper.getThemeBackground(themeClassifyResourceModel);

        bookNameText.setTextColor(primaryColor);
        scoreText.setTextColor(primaryColor);
        scoreUnitText.setTextColor(primaryColor);
        readNowCountText.setTextColor(primaryColor);
        readNowCountUnitText.setTextColor(primaryColor);
        bookIntroContentText.setTextColor(primaryColor);
        bookIntroTitleText.setTextColor(primaryColor);
        commentContentText.setTextColor(primaryColor);
        commentTitleText.setTextColor(primaryColor);

        authorNameText.setTextColor(secondaryColor);
        bookDescText.setTextColor(secondaryColor);
        readNowCountDescText.setTextColor(secondaryColor);
        rewardDescText.setTextColor(secondaryColor);
        rewardArrow.setColorFilter(secondaryColor);
        bannerPointText.setTextColor(secondaryColor);
        bannerContentText.setTextColor(secondaryColor);
        bookIntroMoreNameText.setTextColor(secondaryColor);
        bookIntroMoreArrow.setColorFilter(secondaryColor);
        commentMoreNumText.setTextColor(secondaryColor);
        commentMoreArrow.setColorFilter(secondaryColor);

        aboveBookInfoLine.setBackgroundColor(dividerColor);
        bookStatusLine.setBackgroundColor(dividerColor);
        bannerLine.setBackgroundColor(dividerColor);
        bookInfoLine.setBackgroundColor(dividerColor);

        // SRC_IN keeps the drawable's shape and alpha and replaces its pixels with the divider
        // color.
        detailBgDrawable.setColorFilter(dividerColor, PorterDuff.Mode.SRC_IN);
        bookDetailBgLayout.setBackground(detailBgDrawable);
        // Without a theme background, the reward-head layouts keep whatever background they
        // already had.
        if(themeStyle != null) {
            avatarBgDrawable.setColorFilter(themeStyle.getColor(), PorterDuff.Mode.SRC_IN);
            rewardHead1Layout.setBackground(avatarBgDrawable);
            rewardHead2Layout.setBackground(avatarBgDrawable);
            rewardHead3Layout.setBackground(avatarBgDrawable);
        }

        emptyStarDrawable.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        fullStarDrawable.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        halfStarDrawable.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        scoreRatingBar.setStarEmptyDrawable(emptyStarDrawable);
        scoreRatingBar.setStarFillDrawable(fullStarDrawable);
        scoreRatingBar.setStarHalfDrawable(halfStarDrawable);

        // Running estimate of the pixels used above the intro and comment. It is built from fixed
        // dp amounts plus the current measured heights of some sections, which are 0 if the view
        // has not been measured yet.
        int measureHeight = topOffset;

        bookNameText.setText(bookData.getName());
        authorNameText.setText(bookData.getAuthor_name());

        // The description line appears only when category, finish state and word count are all
        // non-empty, joined with " · ", e.g. "Fantasy · Ongoing · 1.2M".
        if (!TextUtils.isEmpty(bookData.getCate1_name()) &&
                !TextUtils.isEmpty(bookData.getFinish_cn()) && !TextUtils.isEmpty(bookData.getWord_count_cn())) {
            bookDescText.setText(bookData.getCate1_name() + " · " + bookData.getFinish_cn() + " · " + bookData.getWord_count_cn());

            bookDescText.setVisibility(View.VISIBLE);

        } else {
            bookDescText.setVisibility(View.GONE);

        }
        if (!TextUtils.isEmpty(bookData.getRank_tip())) {
            rankDescLayout.setVisibility(View.VISIBLE);
            rankDescText.setText(bookData.getRank_tip());
        } else {
            rankDescLayout.setVisibility(View.GONE);
        }

        // The loader can return null or a recycled bitmap; in either case the default cover is
        // shown instead.
        Bitmap coverBitmap = com.zennora.reader.engine.ad.AdModule.BitmapLoader.getInstance().loadBitmap(bookData.getCover(), coverWidth, coverHeight, callback);
        if (coverBitmap == null || coverBitmap.isRecycled()) {
            coverBitmap = com.zennora.reader.engine.ad.AdModule.BitmapLoader.getInstance().getDefaultCover();
        }

        coverImage.setImageBitmap(coverBitmap);

        // Adds the header block's measured height plus a fixed 54.5dp.
        measureHeight += (aboveBookInfoLayout.getMeasuredHeight()  + DensityUtil.dp2px(54.5f));
        // The status strip is hidden only when all three titles are empty; if any is present,
        // score, readers and rewards are all filled from their own fields.
        if (TextUtils.isEmpty(bookData.getBook_score_cn_title()) &&
                TextUtils.isEmpty(bookData.getBook_read_cn_title()) &&
                TextUtils.isEmpty(bookData.getReward_rank_cn_title())) {

            bookStatusLayout.setVisibility(View.GONE);
            bookStatusLine.setVisibility(View.GONE);
        } else {
            // Fixed 64.5dp reserved for the status strip when it is shown.
            measureHeight += DensityUtil.dp2px( 64.5f);

            bookStatusLayout.setVisibility(View.VISIBLE);
            bookStatusLine.setVisibility(View.VISIBLE);
            scoreText.setText(String.valueOf(bookData.getBook_score_cn()));
            scoreUnitText.setText(bookData.getBook_score_cn_suffix());
            scoreRatingBar.setStar(ScoreUtil.getStar(bookData.getBook_score_cn()));
            readNowCountText.setText(String.valueOf(bookData.getBook_read_cn()));
            readNowCountUnitText.setText(bookData.getBook_read_cn_suffix());
            readNowCountDescText.setText(bookData.getBook_read_cn_title());

            List<RewardUserInfo> rewardUserInfos = bookData.getReward_rank_users();
            // With an empty or null reward list the whole reward row is hidden. Otherwise all
            // three heads are first hidden so heads from an earlier bind with more users do not
            // linger, and then one head is shown per user, up to three. For example, two users
            // show heads 1 and 2 and leave head 3 gone.
            if (rewardUserInfos == null || rewardUserInfos.size() == 0) {
                rewardPeopleLayout.setVisibility(View.GONE);
            } else {
                rewardHead1Layout.setVisibility(View.GONE);
                rewardHead2Layout.setVisibility(View.GONE);
                rewardHead3Layout.setVisibility(View.GONE);
                rewardPeopleLayout.setVisibility(View.VISIBLE);
                rewardDescText.setText(bookData.getReward_rank_cn_title());
                if (rewardUserInfos.size() > 0) {
                    rewardHead1Layout.setVisibility(View.VISIBLE);

                    // Each avatar falls back to the loader's default avatar when the bitmap is
                    // missing or recycled.
                    Bitmap head1 = com.zennora.reader.engine.ad.AdModule.BitmapLoader.getInstance().loadBitmap(rewardUserInfos.get(0).getAvatar(), rewardAvatarSize, rewardAvatarSize, callback);
                    if (head1 != null && !head1.isRecycled()) {
                        rewardHead1.setImageBitmap(head1);
                    } else {
                        rewardHead1.setImageBitmap(com.zennora.reader.engine.ad.AdModule.BitmapLoader.getInstance().getDefaultAvatar());
                    }
                }
                if (rewardUserInfos.size() > 1) {
                    rewardHead2Layout.setVisibility(View.VISIBLE);
                    Bitmap head2 = com.zennora.reader.engine.ad.AdModule.BitmapLoader.getInstance().loadBitmap(rewardUserInfos.get(1).getAvatar(), rewardAvatarSize, rewardAvatarSize, callback);
                    if (head2 != null && !head2.isRecycled()) {
                        rewardHead2.setImageBitmap(head2);
                    } else {
                        rewardHead2.setImageBitmap(com.zennora.reader.engine.ad.AdModule.BitmapLoader.getInstance().getDefaultAvatar());
                    }
                }
                if (rewardUserInfos.size() > 2) {
                    rewardHead3Layout.setVisibility(View.VISIBLE);
                    Bitmap head3 = com.zennora.reader.engine.ad.AdModule.BitmapLoader.getInstance().loadBitmap(rewardUserInfos.get(2).getAvatar(), rewardAvatarSize, rewardAvatarSize, callback);
                    if (head3 != null && !head3.isRecycled()) {
                        rewardHead3.setImageBitmap(head3);
                    } else {
                        rewardHead3.setImageBitmap(com.zennora.reader.engine.ad.AdModule.BitmapLoader.getInstance().getDefaultAvatar());
                    }
                }

            }
        }

        //banner
        if(bannerInfo == null) {
            // Reached only when no banner has been stored yet: the book's first banner is used,
            // and an empty or null list hides the banner.
            List<NewReadDetailResp.DataBean.BannerInfo> bannerInfos = bookData.getBanner_info();
            if (bannerInfos == null || bannerInfos.size() == 0) {
                setBannerData(null);
            } else {
                setBannerData(bannerInfos.get(0));
            }
        } else {
            // A banner stored by an earlier setBannerData call takes precedence over the book's
            // banner list.
            setBannerData(bannerInfo);

        }


        // Visibility is read after setBannerData, so the 43.5dp is counted only when a banner is
        // actually shown.
        if (bannerLayout.getVisibility() == View.VISIBLE) {
            measureHeight += DensityUtil.dp2px( 43.5f);

        }


        // fullLine is the number of lines the whole description takes at the screen width minus
        // 64dp.
        int fullLine = 0;
        boolean noComment;
        {
            bookIntroContentText.setText(bookData.getDescription());
            int maxLine = 0;

            List<NewCommentListRespBean.DataBean.CommentItemBean> commentItemList = bookData.getComment_info();
            noComment = commentItemList == null || commentItemList.size() == 0;

            fullLine = TextLayoutUtils.getLineCount(bookIntroContentText, bookData.getDescription(), DensityUtil.getScreenWidth(WKRApplication.getInstance()) - DensityUtil.dp2px(64));
            // Without a comment, the intro receives every remaining pixel. For example, with
            // visibleHeight 2000, measureHeight 900 and 59.5dp scaled to 178px, 922px are
            // available and converted to a fitting line count.
            if (noComment) {
                // without a comment the intro fills the remaining height
                int hasCommentHeight = visibleHeight - measureHeight - DensityUtil.dp2px(59.5f);
                maxLine = TextLayoutUtils.getFitLineCount(bookIntroContentText, bookData.getDescription(), hasCommentHeight, DensityUtil.getScreenWidth(WKRApplication.getInstance()) - DensityUtil.dp2px(64));

                bookIntroContentText.setLines(maxLine);
            } else {
                // With a comment, the server's max-line value caps the intro, with 0 meaning 5.
                // With fullLine 8 and a cap of 5, five lines show and the more link appears.
                maxLine = bookData.getDescription_max_line() == 0 ? 5 : bookData.getDescription_max_line();
                bookIntroContentText.setLines(Math.min(fullLine, maxLine));
                // Adds the intro block's height so the comment is sized from what remains below
                // it.
                measureHeight += DensityUtil.dp2px(31.5f) + bookIntroLayout.getMeasuredHeight();
            }
            // The more link shows whenever the full text needs more lines than were allowed. In
            // the no-comment case this compares against the fitted count.
            if (fullLine > maxLine) {
                bookIntroMoreLayout.setVisibility(View.VISIBLE);
            } else {
                bookIntroMoreLayout.setVisibility(View.GONE);
            }

            //comment
            if (noComment) {
                commentLayout.setVisibility(View.GONE);
                bookInfoLine.setVisibility(View.GONE);
            } else {
                commentLayout.setVisibility(View.VISIBLE);
                bookInfoLine.setVisibility(View.VISIBLE);

                Bitmap avatarBitmap = com.zennora.reader.engine.ad.AdModule.BitmapLoader.getInstance().loadBitmap(commentItemList.get(0).getAvatar(), commentAvatarSize, commentAvatarSize, callback);
                if (avatarBitmap != null && !avatarBitmap.isRecycled()) {
                    commentAvatar.setImageBitmap(avatarBitmap);
                } else {
                    commentAvatar.setImageBitmap(com.zennora.reader.engine.ad.AdModule.BitmapLoader.getInstance().getDefaultAvatar());
                }
                commentContentText.setText(commentItemList.get(0).getComment_content());
                // The comment gets visibleHeight minus the running estimate minus 60dp, laid out
                // at the screen width minus 96dp because its avatar takes horizontal room.
                int commentHasCommentHeight = visibleHeight - measureHeight - DensityUtil.dp2px(60);
                int commentLineNum = TextLayoutUtils.getFitLineCount(commentContentText, commentItemList.get(0).getComment_content(), commentHasCommentHeight, DensityUtil.getScreenWidth(WKRApplication.getInstance()) - DensityUtil.dp2px(96));
                commentContentText.setLines(commentLineNum);
                int commentFullLineNum = TextLayoutUtils.getLineCount(commentContentText, commentItemList.get(0).getComment_content(), DensityUtil.getScreenWidth(WKRApplication.getInstance()) - DensityUtil.dp2px(96));
                // The more link shows for more than one comment, or for a single comment that does
                // not fit. For example, a count of 1 with 6 full lines and 4 fitting lines shows
                // it, labelled with the count.
                if (bookData.getComment_count() > 1 || (bookData.getComment_count() == 1 && commentFullLineNum > commentLineNum)) {
                    commentMoreLayout.setVisibility(View.VISIBLE);
                    commentMoreNumText.setText(getResources().getString(R.string.book_hot_comment_whole, bookData.getComment_count()));
                } else {
                    commentMoreLayout.setVisibility(View.GONE);
                }

                // When not even one comment line fits, the whole comment block and its divider are
                // hidden.
                if (commentLineNum == 0) {
                    commentLayout.setVisibility(View.GONE);
                    bookInfoLine.setVisibility(View.GONE);
                }

            }
        }



        //show or hide tip
        if (showTip && !bookData.isLocalDate()) {
            // The tip appears only while the counter is 0; incrementing it prevents repeat tips
            // until release resets it. It is auto-hidden after 2s without a comment and 5s with
            // one, and the guide image is hidden while it shows.
            if(tipShownCount.get() == 0) {
                tipShownCount.incrementAndGet();
                WKRApplication.getInstance().getMainHandler().postDelayed(hideTipRunnable, noComment ? 2000 : 5000);
                slideTipLayout.setVisibility(View.VISIBLE);
                guideImage.setVisibility(GONE);
                // Reports a stat event carrying the book id; any exception from the stat call is
                // swallowed so binding still completes.
                try {
                    StatManager.getInstance().onEvent(
                            null,
                            "wkr25",
                            "wkr250168",
                            null,
                            this.bookData != null ? this.bookData.getId() : -1,
                            null,
                            System.currentTimeMillis(),
                            -1,
                            null);
                } catch (Exception e) {

                }

            }
        } else {
            // The tip is hidden when not requested or when the data is local; the counter is left
            // unchanged.
            slideTipLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Counts tip displays between releases; only the 0 value is checked.
     */
    private AtomicInteger tipShownCount = new AtomicInteger();

    /**
     * True when setBannerData last received a non-null banner.
     */
    public boolean isBannerVisible() {
        return bannerLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * True when the last bind found the intro longer than its allowed lines.
     */
    public boolean isBookIntroMoreVisible() {
        return bookIntroMoreLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * True when the last bind had a non-empty rank tip.
     */
    public boolean isRankDescVisible() {
        return rankDescLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns the banner's global visible rect without the screenOffset shift used by the hit
     * tests, or null when the banner is hidden. The returned object is the shared scratch rect.
     */
    public Rect getBannerRect() {
        if (isBannerVisible()) {
            bannerLayout.getGlobalVisibleRect(visibleRect);
            return visibleRect;
        }
        return null;
    }

    /**
     * Returns the stored banner, which may come from an earlier bind or an external setBannerData
     * call.
     */
    public NewReadDetailResp.DataBean.BannerInfo getCurrentBannerInfo() {
        return bannerInfo;
    }

    /**
     * Returns the data from the last non-null bind, or null after release.
     */
    public NewReadDetailResp.DataBean getNewReadDetailData() {
        return bookData;
    }

    /**
     * Coordinates are truncated to int before the check, so 10.9 becomes 10. The banner's global
     * rect is shifted by screenOffset so it matches the caller's coordinate space.
     */
    public boolean isTouchInBanner(float x, float y) {
        if (bannerLayout.getVisibility() != View.VISIBLE) {
            return false;
        }
        bannerLayout.getGlobalVisibleRect(visibleRect);

        NotificationUtil.offsetRect(visibleRect, screenOffset);
        if (visibleRect.contains((int)x, (int)y)) {
            return true;
        }
        return false;
    }

    /**
     * Only the comment's more area counts as a hit, and both it and the comment block must be
     * visible.
     */
    public boolean isTouchInComment(float x, float y) {
        if (commentLayout.getVisibility() != View.VISIBLE || commentMoreLayout.getVisibility() != View.VISIBLE) {
            return false;
        }
        commentMoreLayout.getGlobalVisibleRect(visibleRect);
        NotificationUtil.offsetRect(visibleRect, screenOffset);

        if (visibleRect.contains((int)x, (int)y)) {
            return true;
        }
        return false;
    }

    /**
     * Hit-tests the intro's more link, using the same shift and truncation as the banner test.
     */
    public boolean isTouchInBookIntroMore(float x, float y) {
        if (bookIntroMoreLayout.getVisibility() != View.VISIBLE) {
            return false;
        }
        bookIntroMoreLayout.getGlobalVisibleRect(visibleRect);
        NotificationUtil.offsetRect(visibleRect, screenOffset);
        if (visibleRect.contains((int)x, (int)y)) {
            return true;
        }
        return false;
    }

    /**
     * Hit-tests the rank tip row, which is visible only when the last bind had a rank tip.
     */
    public boolean isTouchInRankDesc(float x, float y) {
        if (rankDescLayout.getVisibility() != View.VISIBLE) {
            return false;
        }

        rankDescLayout.getGlobalVisibleRect(visibleRect);
        NotificationUtil.offsetRect(visibleRect, screenOffset);
        if (visibleRect.contains((int)x, (int)y)) {
            return true;
        }
        return false;
    }

    /**
     * Only the reward row inside the status strip counts as a hit; both must be visible.
     */
    public boolean isTouchInBookStatus(float x, float y) {
        if (bookStatusLayout.getVisibility() != View.VISIBLE || rewardPeopleLayout.getVisibility() != View.VISIBLE) {
            return false;
        }

        rewardPeopleLayout.getGlobalVisibleRect(visibleRect);
        NotificationUtil.offsetRect(visibleRect, screenOffset);
        if (visibleRect.contains((int)x, (int)y)) {
            return true;
        }
        return false;
    }

    /**
     * Matches the conditions isTouchInComment requires.
     */
    public boolean isCommentVisible() {
        return commentLayout.getVisibility() == View.VISIBLE && commentMoreLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Matches the conditions isTouchInBookStatus requires.
     */
    public boolean isBookStatusVisible() {
        return bookStatusLayout.getVisibility() == View.VISIBLE && rewardPeopleLayout.getVisibility() == View.VISIBLE;
    }

    public boolean isLocalData() {
        return this.bookData != null && this.bookData.isLocalDate();
    }


    /**
     * Cancels a pending tip hide so onLoadSuccess cannot fire after release, then drops the
     * callback and data and resets the tip counter so the next bind can show the tip. The stored
     * banner is kept and reused by a later bindData.
     */
    public void release() {
        WKRApplication.getInstance().getMainHandler().removeCallbacks(hideTipRunnable);
        loadListener = null;
        tipShownCount.set(0);
        bookData = null;
    }

    /**
     * Stores the offset applied to global rects by the isTouchIn methods.
     */
    public void setScreenOffset(int screenOffsetX, int screenOffsetY) {
        screenOffset.set(screenOffsetX, screenOffsetY);
    }




    /**
     * A null banner hides the row and its divider but keeps the previously stored banner. Type 0
     * shows a round icon. Any other type shows the title in a color parsed from the banner: an
     * empty color uses secondaryColor, and an unparsable one such as "abc" falls back to the
     * red_main resource.
     */
    public void setBannerData(NewReadDetailResp.DataBean.BannerInfo bannerInfo) {
        if (bannerInfo == null) {
            bannerLayout.setVisibility(View.GONE);
            bannerLine.setVisibility(View.GONE);
        } else {
            this.bannerInfo = bannerInfo;
            bannerLayout.setVisibility(View.VISIBLE);
            bannerLine.setVisibility(View.VISIBLE);

            if (bannerInfo.getType() == 0) {
                bannerIcon.setVisibility(View.VISIBLE);
                bannerNameText.setVisibility(View.GONE);
                // Uses the stored loadListener rather than a parameter, so a call made before any
                // bindData passes null to the loader.
                Bitmap iconBitmap = com.zennora.reader.engine.ad.AdModule.BitmapLoader.getInstance().loadBitmap(bannerInfo.getIcon_url(), commentAvatarSize,commentAvatarSize, loadListener);
                if (iconBitmap != null && !iconBitmap.isRecycled()) {
                    bannerIcon.setImageBitmap(iconBitmap);
                } else {
                    bannerIcon.setImageBitmap(com.zennora.reader.engine.ad.AdModule.BitmapLoader.getInstance().getDefaultAvatar());
                }
            } else {
                if (TextUtils.isEmpty(bannerInfo.getTitle_color())) {
                    bannerNameText.setTextColor(secondaryColor);
                } else {
                    int color = getResources().getColor(R.color.red_main);
                    try {
                        color = Color.parseColor(bannerInfo.getTitle_color());
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    bannerNameText.setTextColor(color);
                }

                bannerNameText.setText(bannerInfo.getTitle());
                bannerIcon.setVisibility(View.GONE);
                bannerNameText.setVisibility(View.VISIBLE);
            }

            bannerContentText.setText(bannerInfo.getTip());
        }
    }

    /**
     * Banner views looked up in initViews; the point text is only tinted in bindData.
     */
    private TextView bannerPointText;
    private CircleImageView bannerIcon;
    /**
     * Hides the slide tip only if it is still showing and then notifies the stored callback.
     * Because the check comes first, a tip already hidden elsewhere triggers no notification.
     */
    private Runnable hideTipRunnable = new Runnable() {
        @Override
        public void run() {
            if (slideTipLayout.getVisibility() == View.VISIBLE) {
                slideTipLayout.setVisibility(View.GONE);

                if (loadListener != null) {
                    loadListener.onLoadSuccess();
                }
            }
        }
    };
}
