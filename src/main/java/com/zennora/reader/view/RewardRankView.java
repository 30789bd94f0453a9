package com.zennora.reader.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import com.novel.reader.lian.R;
import com.zennora.reader.activity.BaseActivity;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.mvp.model.RespBean.BookDetailRespBean;
import com.zennora.reader.mvp.model.RewardUserInfo;
import com.zennora.reader.network.service.BookService;
import com.zennora.reader.mvp.model.RewardAuthorBean;
import com.zennora.reader.util.ActivityNavigator;

/**
 * The reward-rank panel of a book, shown at the bottom of a dimmed page: its title, the points the
 * user's reward is worth, and a button that goes on to reward the author. A tap on the dimmed part
 * (or back) closes the page; the page's side is a RewardRankCallback.
 */
public class RewardRankView extends FrameLayout {

    /** The page that shows the panel. */
    public interface RewardRankCallback {
        /** The page code the panel's statistics and the reward page are opened under. */
        String getPageName();

        /** The user went on to reward the author; the page closes. */
        void onRewardSent();

        /** The external source the page was opened with. */
        String getSourceCode();

        BaseActivity getActivity();
    }

    private final TextView valueView;
    private final LinearLayout rankList;
    private RewardRankCallback callback;

    public RewardRankView(Context context) {
        this(context, null);
    }

    public RewardRankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0x80000000);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setPadding(padding, padding, padding, padding);
        panel.setClickable(true);

        TextView titleView = new TextView(context);
        titleView.setText(R.string.g5b_reward_rank_title);
        titleView.setTextSize(17);
        titleView.setTextColor(0xFF333333);
        panel.addView(titleView);

        valueView = new TextView(context);
        valueView.setTextSize(14);
        valueView.setTextColor(0xFF666666);
        valueView.setPadding(0, padding / 2, 0, padding / 2);
        panel.addView(valueView);

        rankList = new LinearLayout(context);
        rankList.setOrientation(LinearLayout.VERTICAL);
        panel.addView(rankList);

        Button rewardButton = new Button(context);
        rewardButton.setText(R.string.g5b_reward_author);
        rewardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback == null) {
                    return;
                }
                ActivityNavigator.openRewardAuthor(callback.getActivity(), new RewardAuthorBean(), false, callback.getPageName());
                callback.onRewardSent();
            }
        });
        panel.addView(rewardButton);

        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPressed();
            }
        });
    }

    /**
     * Shows the panel of the book; rewardValue is the points the user's reward is worth (0 none).
     * The book's rewarders (its detail's rank_users, most first) are loaded in the background.
     */
    public void bindData(final int bookId, RewardRankCallback callback, int rewardValue) {
        this.callback = callback;
        if (rewardValue > 0) {
            valueView.setText(getResources().getString(R.string.g5b_reward_value, rewardValue));
            valueView.setVisibility(VISIBLE);
        } else {
            valueView.setVisibility(GONE);
        }
        WKRApplication.get().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                final BookDetailRespBean resp = BookService.getInstance().getBookDetail(bookId);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (resp.getCode() == 0 && resp.getData() != null) {
                            showRank(resp.getData().getRank_users());
                        }
                    }
                });
            }
        });
    }

    /** One row per rewarder, "1. name" and on. */
    private void showRank(List<RewardUserInfo> users) {
        rankList.removeAllViews();
        for (int i = 0; users != null && i < users.size(); i++) {
            TextView row = new TextView(getContext());
            row.setTextColor(0xFF333333);
            row.setText((i + 1) + ". " + users.get(i).getNickname());
            rankList.addView(row);
        }
    }

    /** Back (or a tap outside the panel) closes the page. */
    public void handleBackPressed() {
        if (callback != null) {
            callback.getActivity().finish();
        }
    }
}
