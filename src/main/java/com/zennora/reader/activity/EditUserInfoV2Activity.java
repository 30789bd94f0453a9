/*
 * Shows the account's avatar and nickname and changes them through options fetched from
 * AccountManager rather than typed input. initData fills each field from the stored account or,
 * when that field is empty, from an AccountManager request. The change button fetches a new
 * nickname and the reset button restores currentNickname; both write the name into User and post
 * NicknameModifyEvent. Avatar choices happen in a separate list screen, and this screen reloads on
 * AvatartModifyEvent. On destroy it releases AccountManager's avatar and nickname state and, if
 * the nickname was last changed rather than reset, reports the chosen ids.
 */
package com.zennora.reader.activity;

import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.novel.reader.lian.R;
import com.zennora.reader.bean.AvatarInfoBean;
import com.zennora.reader.bean.NicknameInfoBean;
import com.zennora.reader.config.User;
import com.zennora.reader.event.AccountRefreshEvent;
import com.zennora.reader.event.AvatartModifyEvent;
import com.zennora.reader.event.NicknameModifyEvent;
import com.zennora.reader.glide.GlideUtils;
import com.zennora.reader.mvp.presenter.ChargePresenter;
import com.zennora.reader.util.AccountManager;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.UserUtils;
import com.zennora.reader.view.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditUserInfoV2Activity extends BaseActivity implements View.OnClickListener{

    private Toolbar toolbar;
    private View averageLayout;
    private CircleImageView avatarView; //头像
    private TextView nickNameView; //昵称
    private TextView changeNameButton; //换一个
    private TextView resetNameButton; //重置
    /**
     * The last nickname returned by AccountManager; its id and group_id are reported in onDestroy.
     */
    private NicknameInfoBean nicknameInfo;
    /**
     * Set only when the account had no avatar and one was requested. Otherwise it stays null, and
     * an empty avatar id is reported.
     */
    private AvatarInfoBean avatarInfo;
    /**
     * The nickname loaded from the stored account, which the reset button passes back to
     * AccountManager. It stays null when the account has no nickname.
     */
    String currentNickname;

    /**
     * Becomes true on change and false on reset, so only a change that was not followed by a reset
     * is reported in onDestroy.
     */
    private boolean nicknameChanged = false;

    /**
     * 选择头像
     */
    private void openAvatarEditor(){
        ActivityNavigator.openAvatarChooseList(this);
    }

    private void initData() {
        setSupportActionBar(toolbar);

        // Initialised before any of the setCurrent or request calls below use AccountManager.
        AccountManager.getInstance().init();

        User.UserAccount userAccount = UserUtils.getAccount();
        if(userAccount==null){
            return;
        }

        String avatarUrl = userAccount.avatar;
        if(!TextUtils.isEmpty(avatarUrl)) {
            Glide.with(this).load(avatarUrl).asBitmap()
                    .centerCrop()
                    .placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar)
                    .into(avatarView);
            // Records the avatar already on the account in AccountManager; no avatar request is
            // made in this branch.
            AccountManager.getInstance().setCurrentAvatar(userAccount.avatar);
        }else{
            AccountManager.getInstance().requestAvatarInfo(new AccountManager.AvatarInfoCallback() {
                @Override
                public void onResult(AvatarInfoBean bean) {
                    avatarInfo = bean;
                    GlideUtils.loadImgFromUrl(EditUserInfoV2Activity.this,bean.url,avatarView,R.drawable.default_avatar);
                }
            });
        }

        if(!TextUtils.isEmpty(userAccount.nickname)) {
            currentNickname = userAccount.nickname;
            nickNameView.setText(currentNickname);
            AccountManager.getInstance().setCurrentNickname(currentNickname);
        }else{
            AccountManager.getInstance().requestNicknameInfo(new AccountManager.NicknameInfoCallback() {
                @Override
                public void onResult(NicknameInfoBean data) {
                    nicknameInfo = data;
                    nickNameView.setText(data.name);
                }
            });
        }
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        averageLayout = findViewById(R.id.average_layout);
        avatarView = (CircleImageView) findViewById(R.id.average_head);
        nickNameView = (TextView) findViewById(R.id.nick_name_tv);
        averageLayout.setOnClickListener(this);

        changeNameButton = (TextView) findViewById(R.id.change_name_btn);
        resetNameButton = (TextView) findViewById(R.id.reset_name_btn);
        changeNameButton.setOnClickListener(this);
        resetNameButton.setOnClickListener(this);
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_edit_user_info_v2);
        initView();
        initData();
        // Posted after the views are filled, with the argument false.
        EventBus.getDefault().post(new AccountRefreshEvent(false));
    }

    /**
     * Always returns RESULT_OK to the caller, whether or not anything changed.
     */
    @Override
    public void finish() {
        setResult(RESULT_OK);
        super.finish();
    }

    /**
     * Reloads from the stored account rather than from the event, and leaves the view as it is
     * when the stored avatar is empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handAvatarUpdated(AvatartModifyEvent data) {
        User.UserAccount userAccount = UserUtils.getAccount();
        if(userAccount==null){
            return;
        }
        String avatarUrl = userAccount.avatar;
        if(!TextUtils.isEmpty(avatarUrl)) {
            Glide.with(this).load(avatarUrl).asBitmap()
                    .centerCrop()
                    .placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar)
                    .into(avatarView);
            AccountManager.getInstance().setCurrentAvatar(userAccount.avatar);
        }
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    protected String getPageCode() {
        return "wkr74";
    }

    @Override
    protected void setStatusBarColor(int statusBarColor) {
        super.setStatusBarColor(R.color.transparent);
    }

    /**
     * Dispatches clicks from the avatar row, the change button and the reset button by view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id==R.id.average_layout){
            openAvatarEditor();
        }else if(id==R.id.change_name_btn){
            AccountManager.getInstance().requestNicknameInfo(new AccountManager.NicknameInfoCallback() {
                @Override
                public void onResult(NicknameInfoBean data) {
                    nicknameInfo = data;
                    nickNameView.setText(data.name);
                    //重置为可用
                    resetNameButton.setEnabled(true);
                    if(!TextUtils.isEmpty(data.name)){
                        User.get().setNickname(data.name);
                        EventBus.getDefault().post(new NicknameModifyEvent());
                    }
                }
            });
            // Set at tap time, before the asynchronous callback has delivered a name.
            nicknameChanged = true;
        }else if(id==R.id.reset_name_btn){
            AccountManager.getInstance().resetNickname(currentNickname, new AccountManager.NicknameInfoCallback() {
                @Override
                public void onResult(NicknameInfoBean data) {
                    nicknameInfo = data;
                    nickNameView.setText(data.name);
                    if(!TextUtils.isEmpty(data.name)){
                        User.get().setNickname(data.name);
                        EventBus.getDefault().post(new NicknameModifyEvent());
                    }
                }
            });
            //重置不可用
            resetNameButton.setEnabled(false);
            nicknameChanged = false;
        }
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Releases AccountManager state before reporting. The report then uses the beans held here,
     * substituting an empty string for any missing one.
     */
    @Override
    protected void onDestroy() {
        //释放资源
        AccountManager.getInstance().releaseAvatar();
        AccountManager.getInstance().releaseNickname();

        if(nicknameChanged){
            //换了昵称上报
            String avatarId = avatarInfo==null?"":avatarInfo.id;
            String nicknameGroupId = nicknameInfo==null?"":nicknameInfo.group_id;
            String nicknameId = nicknameInfo==null?"":nicknameInfo.id;
            ChargePresenter.getInstance().reportUserInfoChange(false,avatarId,nicknameGroupId,nicknameId);
        }

        super.onDestroy();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Sets the toolbar title each time the options menu is prepared.
        toolbar.setTitle(R.string.edit_user_info);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
