package com.zennora.reader.util;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.AvatarInfoBean;
import com.zennora.reader.bean.NicknameInfoBean;
import com.zennora.reader.config.User;
import com.zennora.reader.mvp.model.RespBean.AvatarInfoRespBean;
import com.zennora.reader.mvp.model.RespBean.NicknameInfoRespBean;
import com.zennora.reader.network.service.UserCenterService;

/**
 * Keeps the avatar and nickname being edited on the profile page and fetches the ones the
 * server offers (in the background; the callbacks run on the main thread, only for answers that
 * carry one).
 */
public class AccountManager {
    private static final AccountManager instance = new AccountManager();

    private String currentAvatar;
    private String currentNickname;

    /** Told the avatar the server offered. */
    public interface AvatarInfoCallback {
        void onResult(AvatarInfoBean bean);
    }

    /** Told the nickname the server offered (or set back). */
    public interface NicknameInfoCallback {
        void onResult(NicknameInfoBean data);
    }

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        return instance;
    }

    /** Starts an editing session from the stored account's avatar and nickname. */
    public void init() {
        User.UserAccount account = User.get().getAccount();
        currentAvatar = account == null ? null : account.avatar;
        currentNickname = account == null ? null : account.nickname;
    }

    /** Makes sure the stored account is loaded, e.g. before a sign-in reads it. */
    public void loadAccount() {
        User.get().getAccount();
    }

    public void setCurrentAvatar(String avatar) {
        currentAvatar = avatar;
    }

    public void setCurrentNickname(String nickname) {
        currentNickname = nickname;
    }

    public String getCurrentAvatar() {
        return currentAvatar;
    }

    public String getCurrentNickname() {
        return currentNickname;
    }

    /** Asks for an avatar for a user who has none; it becomes the current one. */
    public void requestAvatarInfo(final AvatarInfoCallback callback) {
        WKRApplication.get().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                final AvatarInfoRespBean resp = UserCenterService.getInstance().getAvatarInfo();
                if (resp.getCode() != 0 || !resp.hasData()) {
                    return;
                }
                WKRApplication.get().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        currentAvatar = resp.getData().url;
                        callback.onResult(resp.getData());
                    }
                });
            }
        });
    }

    /** Asks for another nickname; it becomes the current one. */
    public void requestNicknameInfo(final NicknameInfoCallback callback) {
        WKRApplication.get().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                deliverNickname(UserCenterService.getInstance().getNicknameInfo(), callback);
            }
        });
    }

    /** Sets the nickname back to this one on the server; the answer carries it. */
    public void resetNickname(final String nickname, final NicknameInfoCallback callback) {
        WKRApplication.get().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                deliverNickname(UserCenterService.getInstance().resetNickname(nickname), callback);
            }
        });
    }

    /** Ends the editing session's avatar. */
    public void releaseAvatar() {
        currentAvatar = null;
    }

    /** Ends the editing session's nickname. */
    public void releaseNickname() {
        currentNickname = null;
    }

    private void deliverNickname(final NicknameInfoRespBean resp, final NicknameInfoCallback callback) {
        if (resp.getCode() != 0 || !resp.hasData()) {
            return;
        }
        WKRApplication.get().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                currentNickname = resp.getData().name;
                callback.onResult(resp.getData());
            }
        });
    }
}
