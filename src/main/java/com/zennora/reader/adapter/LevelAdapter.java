/*
 * Builds the level page from one level answer plus an appendable list of recommended books, as a
 * flat row list. layoutSections computes where each section starts from the answer's list sizes,
 * and item count, view type and binding all use these positions. The header is a LinearLayout
 * rebuilt on each bind; every other row is a plain TextView. The page reads the public section
 * fields, advances recommendPage through addRecommendBooks, and calls refreshCountdown on the
 * countdown row's holder to keep its timer current.
 */
package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.novel.reader.lian.R;
import com.zennora.reader.config.User;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.UserLevelRespBean;
import com.zennora.reader.util.UserUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The rows of the level page, in this order: the header (avatar, level, grow value, the login,
 * next-level, week-reading, reading and bookshelf entries), the level benefits, a title and the
 * daily benefits, a title and the upgrade tasks, a title and the recommended books. The public
 * fields give where each section starts and how long it is.
 */
public class LevelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_TITLE = 1;
    private static final int TYPE_BENEFIT = 2;
    private static final int TYPE_COUNTDOWN = 3;
    private static final int TYPE_TASK = 4;
    private static final int TYPE_BOOK = 5;

    private final Context context;
    private final Listener listener;
    /**
     * Replaced wholesale by refreshData; its benefit and task lists may be null and then count as
     * empty.
     */
    private UserLevelRespBean.DataBean data;
    private final List<BookInfoBean> books = new ArrayList<>();

    /** The page of recommended books to ask for next, from 1. */
    public int recommendPage = 1;
    public int levelBenefitStart;
    public int levelBenefitCount;
    public int dailyBenefitStart;
    public int dailyBenefitCount;
    public int taskStart;
    public int taskCount;
    /** The row of the waiting lottery benefit (its countdown), -1 when there is none. */
    public int currentLevelPosition = -1;
    /** The first recommended book's row, from which the return-to-top button shows; 0 without books. */
    public int returnTopPosition;
    /**
     * -1 when there are no books, which no row position can equal.
     */
    private int bookTitlePosition = -1;

    /** The page's side of the rows' taps. */
    public interface Listener {
        void onLoginButtonClicked();

        void onNextLevelBenefitsClicked();

        void onWeekReadTitleClick(View v);

        void onReadingClicked();

        void onBookshelfClicked();

        void onBenefitClicked(int position, UserLevelRespBean.DataBean.BenefitBean benefit);

        void onBenefitAction(int position, UserLevelRespBean.DataBean.BenefitBean benefitBean);

        void onTaskClicked(int position, UserLevelRespBean.DataBean.TaskBean task);

        void onBookClicked(int position, BookInfoBean bookInfoBean);
    }

    /** The row of a waiting benefit, whose countdown the page redraws every second. */
    public class CountdownHolder extends RecyclerView.ViewHolder {
        /**
         * The holder's root view is this TextView itself.
         */
        private final TextView text;
        private UserLevelRespBean.DataBean.BenefitBean benefit;

        CountdownHolder(TextView text) {
            super(text);
            this.text = text;
        }

        /** Shows the time left until the benefit can be taken, as hh:mm:ss. */
        public void refreshCountdown() {
            if (benefit == null) {
                return;
            }
            // next_time is multiplied by 1000 to compare with the clock in milliseconds; a past
            // time is clamped to 0. Example: 3725 seconds left shows 01:02:05.
            long left = Math.max(0, benefit.next_time * 1000L - System.currentTimeMillis()) / 1000L;
            text.setText(String.format(Locale.US, "%s  %02d:%02d:%02d", benefit.name, left / 3600, left / 60 % 60, left % 60));
        }
    }

    public LevelAdapter(Context context, UserLevelRespBean.DataBean data, Listener listener) {
        this.context = context;
        this.listener = listener;
        // refreshData computes the section positions before the first layout pass reads them.
        refreshData(data);
    }

    /** Shows a new level answer (the recommended books stay). */
    public void refreshData(UserLevelRespBean.DataBean data) {
        this.data = data;
        // Section positions must be recomputed before notifying, since item count and view types
        // read them.
        layoutSections();
        notifyDataSetChanged();
    }

    /** Appends a page of recommended books; the next page is asked for next. */
    public void addRecommendBooks(List<BookInfoBean> more) {
        // An empty or null page returns early and leaves recommendPage unchanged, so the same page
        // is requested again.
        if (more == null || more.isEmpty()) {
            return;
        }
        books.addAll(more);
        // Advanced only after books were actually added.
        recommendPage++;
        layoutSections();
        notifyDataSetChanged();
    }

    public UserLevelRespBean.DataBean.BenefitBean getLevelBenefit(int position) {
        // Converts a row position into the list index by subtracting the section's start; for
        // example, with the start at 1, row 3 is level benefit 2.
        return data.level_benefits.get(position - levelBenefitStart);
    }

    public UserLevelRespBean.DataBean.BenefitBean getDailyBenefit(int position) {
        return data.daily_benefits.get(position - dailyBenefitStart);
    }

    public UserLevelRespBean.DataBean.TaskBean getTask(int position) {
        return data.tasks.get(position - taskStart);
    }

    /**
     * Example: 3 level benefits, 2 daily benefits, 4 tasks and 5 books give rows 0 header, 1-3
     * level benefits, 4 title, 5-6 daily benefits, 7 title, 8-11 tasks, 12 title and 13-17 books.
     * There is no title row before the level benefits.
     */
    private void layoutSections() {
        levelBenefitStart = 1;
        levelBenefitCount = data.level_benefits == null ? 0 : data.level_benefits.size();
        dailyBenefitStart = levelBenefitStart + levelBenefitCount + 1;
        dailyBenefitCount = data.daily_benefits == null ? 0 : data.daily_benefits.size();
        taskStart = dailyBenefitStart + dailyBenefitCount + 1;
        taskCount = data.tasks == null ? 0 : data.tasks.size();
        currentLevelPosition = -1;
        // The first daily benefit with type 4 becomes the countdown candidate; later ones of that
        // type are ordinary benefit rows.
        for (int i = 0; i < dailyBenefitCount; i++) {
            UserLevelRespBean.DataBean.BenefitBean benefit = data.daily_benefits.get(i);
            if (benefit.type == 4) {
                currentLevelPosition = dailyBenefitStart + i;
                break;
            }
        }
        if (books.isEmpty()) {
            bookTitlePosition = -1;
            returnTopPosition = 0;
        } else {
            bookTitlePosition = taskStart + taskCount;
            returnTopPosition = bookTitlePosition + 1;
        }
    }

    @Override
    public int getItemCount() {
        // Example from layoutSections: 8 + 4 + (5 + 1) = 18 rows. Without books there is no book
        // title either.
        return taskStart + taskCount + (books.isEmpty() ? 0 : books.size() + 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        // Checked before the countdown and section tests, because a title row sits between the
        // sections, just below the next section's start.
        if (position == dailyBenefitStart - 1 || position == taskStart - 1 || position == bookTitlePosition) {
            return TYPE_TITLE;
        }
        // Only while that benefit's state is 1 does the row get the countdown type; otherwise it
        // falls through to an ordinary benefit row.
        if (position == currentLevelPosition && getDailyBenefit(position).state == 1) {
            return TYPE_COUNTDOWN;
        }
        // Both benefit sections share this type; binding tells them apart by dailyBenefitStart.
        if (position < taskStart) {
            return TYPE_BENEFIT;
        }
        if (position < taskStart + taskCount) {
            return TYPE_TASK;
        }
        return TYPE_BOOK;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Twelve density-independent pixels of padding for every row.
        int padding = dp(12);
        if (viewType == TYPE_HEADER) {
            LinearLayout header = new LinearLayout(context);
            header.setOrientation(LinearLayout.VERTICAL);
            header.setPadding(padding, padding, padding, padding);
            header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclasses.
            return new RecyclerView.ViewHolder(header) {
            };
        }
        TextView text = new TextView(context);
        text.setPadding(padding, padding, padding, padding);
        text.setGravity(Gravity.CENTER_VERTICAL);
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (viewType == TYPE_COUNTDOWN) {
            // Only this type gets the CountdownHolder, so the page can find the countdown row's
            // holder and call refreshCountdown on it.
            return new CountdownHolder(text);
        }
        return new RecyclerView.ViewHolder(text) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int type = getItemViewType(position);
        if (type == TYPE_HEADER) {
            bindHeader((LinearLayout) holder.itemView);
            return;
        }
        TextView text = (TextView) holder.itemView;
        // Clears the listener and drawables left on a recycled TextView, since title rows set
        // neither.
        text.setOnClickListener(null);
        text.setCompoundDrawables(null, null, null, null);
        if (type == TYPE_TITLE) {
            // The title text is chosen by which section the title row precedes.
            text.setText(position == dailyBenefitStart - 1 ? "每日福利" : position == taskStart - 1 ? "升级任务" : "为你推荐");
        } else if (type == TYPE_COUNTDOWN) {
            CountdownHolder countdown = (CountdownHolder) holder;
            countdown.benefit = getDailyBenefit(position);
            countdown.refreshCountdown();
            bindBenefitClick(text, position, countdown.benefit);
        } else if (type == TYPE_BENEFIT) {
            final UserLevelRespBean.DataBean.BenefitBean benefit = position < dailyBenefitStart
                    ? getLevelBenefit(position) : getDailyBenefit(position);
            // A benefit without a description shows only its name.
            text.setText(benefit.desc == null ? benefit.name : benefit.name + "\n" + benefit.desc);
            bindBenefitClick(text, position, benefit);
        } else if (type == TYPE_TASK) {
            final UserLevelRespBean.DataBean.TaskBean task = getTask(position);
            text.setText(task.name + "  +" + task.grow_value + (task.status == 0 ? "" : "  已完成"));
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on tasks whose status is not 0 do nothing.
                    if (task.status == 0) {
                        listener.onTaskClicked(position, task);
                    }
                }
            });
        } else {
            // Books start at returnTopPosition, one row after the book title.
            final BookInfoBean book = books.get(position - returnTopPosition);
            text.setText(book.getName());
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onBookClicked(position, book);
                }
            });
        }
    }

    /** A tap on the benefit's row shows it; a tap on its action takes it (the text's right part). */
    private void bindBenefitClick(TextView text, final int position, final UserLevelRespBean.DataBean.BenefitBean benefit) {
        // The whole row takes the tap: state 0 goes to onBenefitAction, any other state to
        // onBenefitClicked.
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (benefit.state == 0) {
                    listener.onBenefitAction(position, benefit);
                } else {
                    listener.onBenefitClicked(position, benefit);
                }
            }
        });
    }

    private void bindHeader(LinearLayout header) {
        // All child views are rebuilt on every bind, so the old ones are removed first.
        header.removeAllViews();
        User.UserAccount user = UserUtils.getUser();
        LinearLayout top = new LinearLayout(context);
        top.setGravity(Gravity.CENTER_VERTICAL);
        ImageView avatar = new ImageView(context);
        Glide.with(context).load(user.avatar).placeholder(R.drawable.default_avatar).into(avatar);
        top.addView(avatar, new LinearLayout.LayoutParams(dp(48), dp(48)));
        TextView name = new TextView(context);
        name.setPadding(dp(12), 0, 0, 0);
        name.setText((user.nickname == null ? "" : user.nickname) + "  LV" + data.current_level
                + "\n成长值 " + data.current_grow_value + "/" + data.next_level_grow_value);
        top.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // The login link shows when the user is not logged in or the account's union field is
        // empty.
        if (!UserUtils.isLoggedIn() || android.text.TextUtils.isEmpty(user.union)) {
            top.addView(link("登录", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onLoginButtonClicked();
                }
            }));
        }
        header.addView(top);
        header.addView(link("查看下一级福利", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNextLevelBenefitsClicked();
            }
        }));
        header.addView(link("本周阅读 " + data.week_read_time + " 分钟", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onWeekReadTitleClick(v);
            }
        }));
        LinearLayout entries = new LinearLayout(context);
        entries.addView(link("去充值", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReadingClicked();
            }
        }), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        entries.addView(link("去书架", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBookshelfClicked();
            }
        }), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        header.addView(entries);
    }

    private TextView link(String label, View.OnClickListener onClick) {
        TextView view = new TextView(context);
        view.setPadding(0, dp(8), dp(8), dp(8));
        view.setText(label);
        view.setTextColor(context.getResources().getColor(R.color.red_main));
        view.setOnClickListener(onClick);
        return view;
    }

    private int dp(int value) {
        // Rounds to the nearest pixel; for example, at density 2.625, dp(12) gives 31.5 + 0.5 =
        // 32.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
