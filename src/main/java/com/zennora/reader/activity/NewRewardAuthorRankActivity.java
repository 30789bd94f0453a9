/*
 * Shows a RewardRankView for one book and closes when a reward is sent or the view decides to
 * close. initContent reads the book id, a reward value and a source tag from the intent, finishes
 * at once if the id is not positive, and otherwise hands the view a callback through which it can
 * read the page name, source code and host activity. While the screen is open it posts a
 * PauseOrResumeEvent carrying the source tag: 0 on every resume, and 1 on pause unless a reward
 * has already been sent.
 */
package com.zennora.reader.activity;

import com.novel.reader.lian.R;
import com.zennora.reader.event.PauseOrResumeEvent;
import com.zennora.reader.view.RewardRankView;

import org.greenrobot.eventbus.EventBus;

public class NewRewardAuthorRankActivity extends BaseActivity {
    private RewardRankView rankView = null;

    private int bookId;
    /**
     * Set only by the callback's onRewardSent; once true, onPause stops posting the paused event
     * for the finish that follows.
     */
    private boolean rewardSent;
    private int rewardValue;
    private String sourceTag;

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.stub_reward_rank);

        rankView = (RewardRankView) findViewById(R.id.view_new_reward_rank);

        bookId = getIntent().getIntExtra("wkwnreader.intent.extra.BOOK_ID", 0);
        rewardValue = getIntent().getIntExtra("wkwnreader.intent.extra.data", 0);
        sourceTag = getIntent().getStringExtra("extra_tag");
        // The extras are read before this check, and a missing book id defaults to 0, so the
        // screen closes without ever binding the view.
        if (bookId <= 0) {
            finish();
            return;
        }
        bindRankView();
    }

    private void bindRankView() {
        RewardRankView.RewardRankCallback callback = new RewardRankView.RewardRankCallback() {
            @Override
            public String getPageName() {
                return NewRewardAuthorRankActivity.this.getPageCode();
            }

            @Override
            public void onRewardSent() {
                // The flag is set before finish() so that the onPause triggered by closing sees it
                // and skips the paused event.
                rewardSent = true;
                finish();
            }

            @Override
            public String getSourceCode() {
                return NewRewardAuthorRankActivity.this.getExtSourceId();
            }

            @Override
            public BaseActivity getActivity() {
                return NewRewardAuthorRankActivity.this;
            }
        };

        rankView.bindData(bookId, callback, rewardValue);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    @Override
    protected boolean isStatusBarFitEnabled() {
        return false;
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected boolean isToolbarTransparent() {
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations closes the screen with no exit transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back only closes the screen if the view's handler
        // calls finish through the activity it got from the callback.
        rankView.handleBackPressed();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        if (!rewardSent) {
            EventBus.getDefault().post(new PauseOrResumeEvent(sourceTag, 1));
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().post(new PauseOrResumeEvent(sourceTag, 0));
    }
    
}
