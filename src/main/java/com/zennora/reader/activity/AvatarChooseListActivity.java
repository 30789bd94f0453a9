/*
 * Lets the user pick a preset avatar from a four-column grid and save it. initContent marks the
 * current avatar URL as selected, shows loading and requests the list with this class's tag.
 * handleAvatarList skips results for other tags, then flattens the avatars into groups, each
 * headed by a bean carrying only its group name and id. A click, or a match with the current URL,
 * sets selectedAvatar, which onClick sends by id. handSaveAvatar then stores that avatar's URL on
 * User, posts AvatartModifyEvent and closes the screen.
 */
package com.zennora.reader.activity;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.adapter.AvatarAdapter;
import com.zennora.reader.bean.AvatarInfoBean;
import com.zennora.reader.config.User;
import com.zennora.reader.event.AvatartModifyEvent;
import com.zennora.reader.mvp.model.RespBean.AvatarListRespBean;
import com.zennora.reader.mvp.model.RespBean.SaveAvatarNicknameRespBean;
import com.zennora.reader.mvp.presenter.ChargePresenter;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserUtils;
import com.zennora.reader.view.StateView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 更换头像选择列表
 */
public class AvatarChooseListActivity extends BaseActivity implements StateView.StateListener, View.OnClickListener {
    /**
     * Sent with every list request and compared in handleAvatarList, so list results meant for
     * other requesters are ignored.
     */
    private String tag = AvatarChooseListActivity.class.getSimpleName();
    private Toolbar toolbar;
    private TextView saveView;
    private RecyclerView avatarList;
    private StateView stateView;
    private AvatarAdapter avatarAdapter;
    private List<AvatarInfoBean> avatars;
    /**
     * Stays null until the user taps an avatar or a loaded item matches the current URL; onClick
     * refuses to save while it is null.
     */
    private AvatarInfoBean selectedAvatar;

    @Override
    protected boolean isStatusBarLightMode() {
        return true;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_avatar_choose_list_layout);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        saveView = findViewById(R.id.modify_save);
        saveView.setOnClickListener(this);
        avatarList = findViewById(R.id.avatar_rv);
        stateView = findViewById(R.id.stateView);
        stateView.setStateListener(this);
        avatarList.setLayoutManager(new GridLayoutManager(this, 4));
        String avatarUrl = UserUtils.getUser().avatar;
        avatarAdapter = new AvatarAdapter(this);
        // Preselecting by URL lets the adapter highlight the current avatar as soon as data
        // arrives.
        avatarAdapter.setSelectedUrl(avatarUrl);
        avatarAdapter.setOnAvatarClickListener(new AvatarAdapter.OnAvatarClickListener() {
            @Override
            public void onAvatarClick(AvatarInfoBean item) {
                selectedAvatar = item;
                avatarAdapter.setSelectedUrl(selectedAvatar.url);
                avatarAdapter.notifyDataSetChanged();
            }
        });
        avatarList.setAdapter(avatarAdapter);
        stateView.showLoading();
        ChargePresenter.getInstance().loadAvatarList(tag);
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handSaveAvatar(SaveAvatarNicknameRespBean response) {
        if (response.getCode() == 0) {
            // The URL comes from selectedAvatar, the bean whose id onClick sent; this handler has
            // no tag check.
            String avatar = selectedAvatar.url;
            User.get().setAvatar(avatar);
            // Other subscribers learn of the change through this event.
            org.greenrobot.eventbus.EventBus.getDefault().post(new AvatartModifyEvent());
            ToastUtil.show("保存成功");
            onBackPressed();

        } else {
            ToastUtil.show("保存失败，请稍后重试");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAvatarList(AvatarListRespBean response) {
        if (!tag.equals(response.getTag())) {
            return;
        }
        // The loading view is hidden first, and then either the grid or a no-data or retry view is
        // shown.
        stateView.hide();
        if (response.getCode() == 0) {
            if (response.getData() == null || response.getData().items == null || response.getData().items.isEmpty()) {
                stateView.showNoData();
                saveView.setVisibility(View.GONE);
            } else {
                if (avatars == null) {
                    avatars = new ArrayList<>();
                }
                saveView.setVisibility(View.VISIBLE);
                avatars.clear();
                avatars.addAll(response.getData().items);
                avatarAdapter.setData(groupAvatarsByGroup());
                avatarAdapter.notifyDataSetChanged();
                String avatarUrl = UserUtils.getUser().avatar;
                // There is no break, so if several items share the current URL, the last one
                // becomes selectedAvatar.
                for (AvatarInfoBean avatarInfoBean : avatars) {
                    if (TextUtils.equals(avatarInfoBean.url, avatarUrl)) {
                        selectedAvatar = avatarInfoBean;
                    }
                }
            }
        } else {
            // A failure shows the retry view only when the grid is empty; otherwise the existing
            // grid and save button stay, with a network toast.
            if (avatarAdapter.getItemCount() <= 0) {
                saveView.setVisibility(View.GONE);
                stateView.showRetry();
            } else {
                saveView.setVisibility(View.VISIBLE);
                ToastUtil.show(getString(R.string.network_exception_tips), false);
            }

        }
    }

    /**
     * Example: A(g1), B(g2), C(g1) becomes [header g1, A, C, header g2, B]. keys keeps groups in
     * order of first appearance, because HashMap iteration has no order. Header beans are new
     * instances with only group_name and group_id set.
     */
    private List<AvatarInfoBean> groupAvatarsByGroup() {
        HashMap<String, List<AvatarInfoBean>> maps = new HashMap<>();
        List<String> keys = new ArrayList<>();
        for (AvatarInfoBean avatar : avatars) {
            if (maps.containsKey(avatar.group_id)) {
                List<AvatarInfoBean> list = maps.get(avatar.group_id);
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(avatar);
                maps.put(avatar.group_id, list);
            } else {
                List<AvatarInfoBean> list = new ArrayList<>();
                list.add(avatar);
                maps.put(avatar.group_id, list);
            }
            if (!keys.contains(avatar.group_id)) {
                keys.add(avatar.group_id);
            }
        }

        List<AvatarInfoBean> result = new ArrayList<>();
        for (String key : keys) {
            if (!maps.containsKey(key)) {
                continue;
            }
            List<AvatarInfoBean> beans = maps.get(key);
            if (beans == null || beans.isEmpty()) {
                continue;
            }
            AvatarInfoBean group = new AvatarInfoBean();
            group.group_name = beans.get(0).group_name;
            group.group_id = beans.get(0).group_id;
            result.add(group);
            result.addAll(beans);
        }

        return result;
    }

    @Override
    public void onEmptyClick() {
        stateView.showLoading();
        ChargePresenter.getInstance().loadAvatarList(tag);
    }

    @Override
    public void onOpenSettings(int type) {
        ActivityNavigator.openSystemSettingsForResult(this, type, true);
    }

    @Override
    public void onRetry() {
        stateView.showLoading();
        ChargePresenter.getInstance().loadAvatarList(tag);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards results to the StateView, which handles the settings screen opened by
        // onOpenSettings.
        stateView.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.modify_save) {
            if (selectedAvatar == null) {
                ToastUtil.show("请选择头像");
            } else {
                String avatar = UserUtils.getUser().avatar;
                String url = selectedAvatar.url;
                // Saving the avatar that is already set sends no request and just closes the
                // screen.
                if (TextUtils.equals(avatar, url)) {
                    onBackPressed();
                    return;
                }
                String id = selectedAvatar.id;
                // Only the avatar id is sent; the other two arguments are empty strings, and the
                // result arrives in handSaveAvatar.
                ChargePresenter.getInstance().saveAvatarNickname(id, "", "");
            }
        }
    }
}
