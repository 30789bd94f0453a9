package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

/**
 * The user's level page: the level and grow value, the benefits of the current and the next
 * level (kept once per level and renewed daily), the upgrade tasks and the link to the rules.
 */
public class UserLevelRespBean extends BaseRespBean<UserLevelRespBean.DataBean> {

    public static class DataBean {
        public int current_level;
        public int current_grow_value;
        public int next_level_grow_value;
        public String level_rule_text;
        public String level_rule_url;
        /** Minutes read this week. */
        public int week_read_time;
        public List<BenefitBean> level_benefits;
        public List<BenefitBean> daily_benefits;
        public List<BenefitBean> next_level_benefits;
        public List<BenefitBean> next_daily_benefits;
        public List<TaskBean> tasks;

        /**
         * A benefit: type 1 vouchers for the level, 2 a sign-in bonus, 3 a reward video, 4 a
         * lottery draw. state 1 means it is waiting (until next_time, in seconds since the epoch).
         */
        public static class BenefitBean {
            public int type;
            public int state;
            public String name;
            public String desc;
            public int current_level_value;
            public int slot_id;
            public int prize_type;
            public int prize_num;
            public long next_time;
        }

        /**
         * An upgrade task: task_type 1 sign in, 2 and 3 open deep_link, 4 watch a reward video;
         * status 0 while not done; guide_type 1 or 2 shows a guide the first time.
         */
        public static class TaskBean {
            public int id;
            public String name;
            public String desc;
            public int grow_value;
            public int status;
            public int guide_type;
            public int task_type;
            public String deep_link;
            public int slot_id;
            public int prize_type;
            public int prize_num;
        }
    }
}
