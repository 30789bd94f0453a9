/*
 * Lets the user rate a book with stars, write a comment and submit both. The book id from the
 * intent must be at least 1, or the page closes with a failure toast. Submitting checks that the
 * text is non-empty, checks the network when the check mode is 0, validates the text and sends the
 * whole-star rating with it through BookCommentPresenter. The result arrives as a
 * CommentAddRespBean on the main thread. On success the page reloads the first page of comments,
 * notifies BookCachePresenter, opens BookCommentActivity for the same book and closes itself.
 */
package com.zennora.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.mvp.model.RespBean.CommentAddRespBean;
import com.zennora.reader.mvp.presenter.BookCachePresenter;
import com.zennora.reader.mvp.presenter.BookCommentPresenter;
import com.zennora.reader.util.NetworkUtil;
import com.zennora.reader.util.StringUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 编写评论页
 */
public class BookCommentAddActivity extends BaseActivity {
    private Toolbar toolbar;
    private EditText contentInput;
    private RatingBar ratingBar;
    private TextView ratingDisplay;

    private int bookId = 0;


    /**
     * Sets the bar's height to the pixel height of the decoded yellow star drawable and its width
     * to wrap content.
     */
    private void setRatingBarSize() {
        int height = 0;
        try {
            // If decoding fails (a null bitmap throws here and is caught), height stays 0 and the
            // bar's layout is left unchanged.
            height = BitmapFactory.decodeResource(getResources(), R.drawable.ic_star_yellow).getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (height != 0) {
            // The cast requires the bar's parent to be a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ratingBar.getLayoutParams();
            layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.height = height;
            ratingBar.setLayoutParams(layoutParams);
        }
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        contentInput = findViewById(com.zalroro.ad.yzz.R.id.content);
        ratingBar = findViewById(R.id.book_ratingBar);
        ratingDisplay = findViewById(R.id.book_rating_display);
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_book_comment_add);

        initView();

        setSupportActionBar(toolbar);
        setToolbarTitle(R.string.add_comment);

        // Must follow initView, since it reads ratingBar.
        setRatingBarSize();

        Intent intent = getIntent();
        if (intent.hasExtra("book_id")) {
            bookId = intent.getIntExtra("book_id", 0);
        }

        if (bookId < 1) {
            ToastUtil.showToast(context, "载入失败");
            finish();
            return;
        }

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Ratings at or below zero are set back to 1, which calls this listener again with
                // 1 and shows one star; zero stars cannot be chosen.
                if (rating <= 0) {
                    BookCommentAddActivity.this.ratingBar.setRating(1);
                    ratingDisplay.setText("评 " + String.valueOf(1) + " 颗星");
                } else {
                    // Fractions are truncated for display, so 3.5 shows as 3.
                    ratingDisplay.setText("评 " + String.valueOf((int) rating) + " 颗星");
                }
            }
        });

        contentInput.setSingleLine(false);
        contentInput.setHorizontallyScrolling(false);
        contentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is handled; every other action returns false so the default
                // handling runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String strContent = contentInput.getText().toString().trim();
                    // Empty text returns false, leaving Done to its default handling.
                    if (strContent.isEmpty()) {
                        return false;
                    }

                    // Text rejected by checkContent consumes the action and leaves the keyboard
                    // open.
                    if (!StringUtil.checkContent(context, strContent)) {
                        return true;
                    }

                    InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }

                return false;
            }
        });
    }

    public void clickHandler(View view) {
        switch (view.getId()) {
            case R.id.submit:
                // Sent below truncated to int, the same whole-star value the display shows.
                float rating = ratingBar.getRating();
                String content = contentInput.getText().toString().trim();

                if (content.isEmpty()) {
                    ToastUtil.showToast(context, "请填写评论内容");
                } else if (UserUtils.getNetworkCheckMode() == 0 && !NetworkUtil.isNetworkConnected(this)) {
                    ToastUtil.showToast(context, getString(R.string.network_exception_tips));
                    return;
                } else {
                    if (!StringUtil.checkContent(context, content)) {
                        return;
                    }
                    BookCommentPresenter.getInstance().addComment(bookId, (int) rating, content);
                }

                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAddComment(CommentAddRespBean resp) {
        if (resp.getCode()==0) {
            ToastUtil.showToast(context, "评论成功，审核通过后发布");
            // Reloads offset 0 with 10 items and false as the last argument, the same request
            // BookCommentActivity makes on refresh.
            BookCommentPresenter.getInstance().loadCommentPage(bookId, 0, 10,false);
            BookCachePresenter.getInstance().onCommentAdded(bookId);

            // A new comment list for the same book is opened, then this page closes.
            Intent intent = new Intent(context,BookCommentActivity.class);
            intent.putExtra("book_id", bookId);
            startActivity(intent);

            finish();
        } else if (resp.getCode() == -3) {
            ToastUtil.showToast(getApplicationContext(), R.string.network_exception_tips);
        } else if (resp.getCode() == 10109) {
            ToastUtil.showToast(context, "为了保证您的安全账号，需要绑定安全手机");
        } else if(resp.getCode() == 501001){
            ToastUtil.showToast(context, "你的积分不够，无法评论");
        }else {
            ToastUtil.showToast(context, "写书评失败");
        }
    }

    @Override
    protected void setStatusBarColor(int color) {
        super.setStatusBarColor(R.color.transparent);
    }

    @Override
    protected int getBookId() {
        return bookId;
    }

    @Override
    protected String getPageCode() {
        return "wkr51";
    }

    @Override
    protected boolean isStatEnabled() {
        return true;
    }
}
