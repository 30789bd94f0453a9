package com.umeng.message.push;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int notification_bar_image = 2131298761;
        public static final int notification_large_icon1 = 2131298763;
        public static final int notification_large_icon2 = 2131298764;
        public static final int notification_text = 2131298767;
        public static final int notification_title = 2131298768;
        public static final int upush_notification1 = 2131300433;
        public static final int upush_notification2 = 2131300434;

        private id() {
        }

    }

    public static final class layout {
        public static final int upush_bar_image_notification = 2131493896;
        public static final int upush_notification = 2131493897;

        private layout() {
        }
    }

    public static final class style {
        public static final int UPushNotifyActivity = 2131820986;

        private style() {
        }
    }

    public static final class xml {
        public static final int network_security_config = 2131951627;

        private xml() {
        }
    }
}
