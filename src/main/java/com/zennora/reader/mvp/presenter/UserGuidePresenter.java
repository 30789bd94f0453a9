package com.zennora.reader.mvp.presenter;

import com.zennora.reader.config.User;
import com.zennora.reader.util.FavoriteBubbleUtil;

/** What the app still has to point new users to. */
public class UserGuidePresenter {

    /** The sex row's red dot: shown until the user chose which books they like or tapped the row. */
    public static boolean needShowSexRedDot() {
        return User.get().getSex() == 0 && !FavoriteBubbleUtil.isSexRedDotClicked();
    }
}
