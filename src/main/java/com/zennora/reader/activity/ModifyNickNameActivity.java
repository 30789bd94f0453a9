/*
 * Lets the user edit their nickname, keeps a locally cached draft across visits, and submits the
 * edit through ChargePresenter. initContent inflates the layout and wires views and listeners in
 * initView. initData then fills the field from the cached draft or, failing that, the account
 * nickname. A text watcher enables Save only when the text differs from the account nickname, and
 * it stores each later edit as the draft. Saving shows a loading dialog, and handleModifyNickName
 * receives the response event, reports the outcome, and either returns the new name and closes or
 * shows a toast.
 */
package com.zennora.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.adapter.BaseRecyclerAdapter;
import com.zennora.reader.adapter.holder.ViewHolder;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.config.User;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.mvp.model.RespBean.NickNameRespBean;
import com.zennora.reader.mvp.presenter.ChargePresenter;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.StringUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserUtils;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改昵称页面
 */
public class ModifyNickNameActivity extends BaseActivity {

    private Toolbar toolbar;
    private EditText nickNameEdit;
    private RecyclerView ruleRecyclerView;
    private View nickNameClickView;
    private View clearView;
    private TextView saveView;

    private BaseRecyclerAdapter<String> ruleAdapter;
    private LoadingDialog loadingDialog;

    /**
     * Account nickname as loaded in initData, left empty when there is no account or no nickname;
     * the watcher compares every edit against it to decide whether Save is enabled.
     */
    private String nickName = "";
    /**
     * 是否是第一次加载，默认加载的情况编辑本地缓存的EditText的值不保存。
     */
    private boolean isInitialText = true;

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    protected String getPageCode() {
        return "wkr75";
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.ac_modify_nick_name);
        initView();
        initData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStop() {
        // Reports the page stat with result 0 each time the page stops, carrying whatever text is
        // in the field, so leaving without saving is also recorded.
        reportModifyNickNameStat(0);
        super.onStop();
    }

    /**
     * Ignores the requested colour and always passes transparent to the base class.
     */
    @Override
    protected void setStatusBarColor(int colorId) {
        //设置状态栏为透明色
        super.setStatusBarColor(R.color.transparent);
    }


    /**
     * Must run after initView because it uses the views found there; setText here fires the
     * watcher while isInitialText is still true, so the initial value is not written back as a
     * draft.
     */
    private void initData() {
        setSupportActionBar(toolbar);
        User.UserAccount account = UserUtils.getAccount();
        //获取用户的昵称，用于初始化显示。
        if (account != null && !TextUtils.isEmpty(account.nickname)) {
            nickName = account.nickname;
        }
        //获取本地缓存的昵称，用于界面初始化显示。
        String nickNameLocal = ReaderSettings.getInstance().getModifyNickNameLocal();
        // Example: with account nickname "Tom" and no draft, the field shows "Tom" and Save is
        // disabled; with a draft "Tommy", it shows "Tommy" and Save is enabled because the text
        // differs from nickName.
        if (TextUtils.isEmpty(nickNameLocal)) {
            //本地没有缓存时，显示用户昵称，如果用户昵称不存在，显示空字符串。
            if (!TextUtils.isEmpty(nickName)) {
                nickNameEdit.setText(nickName);
            }
        } else {
            //存在缓存时显示用户缓存内容。
            nickNameEdit.setText(nickNameLocal);
        }
        // Cleared here as well because, when there is neither a draft nor a nickname, no setText
        // call happens, so the watcher never clears the flag.
        isInitialText = false;
        // 光标默认移动到最后
        nickNameEdit.setSelection(nickNameEdit.getText().length());
        // The adapter is built only once and reused; each row just binds one rule string to its
        // TextView.
        if (ruleAdapter == null) {
            ruleAdapter = new BaseRecyclerAdapter<String>(this, 0, R.layout.item_modify_change_rule) {
                @Override
                public void convert(int pos, ViewHolder holder, int viewType, String data) {
                    holder.setText(R.id.modify_nick_name_item, data);
                }
            };
        }
        ruleAdapter.setData(ReaderSettings.getInstance().getModifyNickNameRules());
        ruleAdapter.setMode(1);
        ruleRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        ruleRecyclerView.setAdapter(ruleAdapter);
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        nickNameEdit = findViewById(R.id.modify_nick_name_edit);
        ruleRecyclerView = findViewById(R.id.recyclerView_modify_rule);
        nickNameClickView = findViewById(R.id.modify_nick_name_click);
        clearView = findViewById(R.id.modify_nick_name_clear);
        saveView = findViewById(R.id.modify_nick_name_save);

        //监听edittext的文字变化
        nickNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Compares the whole new text with the account nickname, not with the draft, so
                // typing the original name back disables Save again.
                if (nickName.equals(s.toString())) {
                    //与原昵称相同时保存按钮置灰，不可点击
                    saveView.setTextColor(getResources().getColor(R.color.white_alpha_60));
                    saveView.setEnabled(false);
                } else {
                    //与原昵称不同时保存按钮可点击
                    saveView.setTextColor(getResources().getColor(R.color.white_main));
                    saveView.setEnabled(true);
                }
                //初始加载时不缓存，之后的修改才缓存到本地
                if (!isInitialText) {
                    //更新本地EditText的值
                    ReaderSettings.getInstance().setModifyNickNameLocal(s.toString());
                }
                // Cleared after the first change of any kind. If initData() set no text, it
                // clears the flag itself, so the user's first edit is cached.
                isInitialText = false;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //设置edittext的点击
        nickNameClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //光标选中最左侧。
                nickNameEdit.setSelection(0);
            }
        });
        //清空
        clearView.setOnClickListener(new View.OnClickListener() {
            // Clearing fires the watcher, so an empty draft is cached, and Save is enabled unless
            // the account nickname is itself empty.
            @Override
            public void onClick(View v) {
                // 清空输入框
                nickNameEdit.setText("");
            }
        });

        //保存点击
        saveView.setOnClickListener(new View.OnClickListener() {
            // The stat is sent right after the request, so result 1 means Save was tapped, not
            // that the change succeeded; the real outcome goes through reportModifyResult.
            @Override
            public void onClick(View v) {
                //点击保存修改昵称
                saveNickName();
                //上报保存修改昵称的统计
                reportModifyNickNameStat(1);
            }
        });
    }

    /**
     * 点击保存更新昵称
     */
    private void saveNickName() {
        // The text is sent exactly as typed, with no trimming or length check here; the result
        // arrives later as a NickNameRespBean event in handleModifyNickName.
        String updateNickName = nickNameEdit.getText().toString();
        //请求接口修改昵称
        ChargePresenter.getInstance().updateNickName(updateNickName);
        //显示单一加载框
        showLoadingDialog("");

    }

    /**
     * 保存修改昵称的统计
     */
    private void reportModifyNickNameStat(int ext1) {
        // Payload: result is 1 for a save tap and 0 from onStop, and name is the field text, or an
        // empty string when empty; name is left out if the field has not been found yet.
        try {
            JSONObject object = new JSONObject();
            object.put("result", ext1);
            if (nickNameEdit != null && nickNameEdit.getText() != null) {
                object.put("name", StringUtil.isEmpty(nickNameEdit.getText().toString()) ? "" : nickNameEdit.getText().toString());
            }
            StatManager.getInstance().reportClick(getExtSourceId(), getPageCode(), "wkr7501", "wkr750101", -1, null, System.currentTimeMillis(), -1, object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改昵称结果上报
     */
    private void reportModifyResult(int result, int reason) {
        // result is 1 on success and 0 otherwise; reason is the server result code, or 105 for
        // response code -3, or 106 for a missing data body or any other error code.
        try {
            JSONObject object = new JSONObject();
            object.put("result", result);
            object.put("reason", reason);
            StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), null, "wkr2701078", -1, null, System.currentTimeMillis(), object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭LoadingDialog
     */
    private void dismissLoadingDialog() {
        if (isFinishing()) {
            return;
        }
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }

    }

    /**
     * 显示LoadingDialog
     */
    private void showLoadingDialog(String msg) {
        // Nothing is shown while finishing; otherwise a single dialog is created lazily and reused
        // on later saves, and an empty msg gives the default loading style.
        if (isFinishing()) {
            return;
        }
        // 生成LoadingDialog
        if (null == loadingDialog) {
            loadingDialog = new LoadingDialog(this);
        }
        // 有提示文字时显示文字，否则显示默认样式
        if (!TextUtils.isEmpty(msg)) {
            loadingDialog.showLoading(msg);
        } else {
            loadingDialog.showLoading();
        }
    }

    /**
     * 修改昵称的结果回调。
     * 成功时清除本地缓存的昵称并返回结果。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleModifyNickName(NickNameRespBean respBean) {
        //关闭加载框
        dismissLoadingDialog();
        // Code 0 means the server answered, but the change succeeded only if data.result is 100;
        // any other result just shows the server's reason text.
        if (respBean.getCode() == 0) {
            NickNameRespBean.DataBean data = respBean.getData();
            if (data != null) {
                if (data.getResult() == 100) {
                    //提示成功
                    ReaderSettings.getInstance().setModifyNickNameLocal("");
                    ToastUtil.show(data.getReason());
                    //将新昵称返回给上一页面
                    Intent intent = new Intent();
                    // The returned name is read from the field when the response arrives and is
                    // stored under "nick_name"; finish() follows, so the caller gets it with
                    // RESULT_OK.
                    intent.putExtra("nick_name", nickNameEdit.getText().toString());
                    setResult(RESULT_OK, intent);
                    //修改成功上报成功
                    reportModifyResult(1, data.getResult());
                    finish();
                } else {
                    ToastUtil.show(data.getReason());
                    reportModifyResult(0, data.getResult());
                }
            } else {
                reportModifyResult(0, 106);
                ToastUtil.showToast(WKRApplication.getInstance(), R.string.network_exception_tips);
            }
            return;
        }
        // Code -3 is reported with reason 105 and every other nonzero code with 106; both show the
        // same network error toast.
        if (respBean.getCode() == -3) {
            ToastUtil.showToast(WKRApplication.getInstance(), R.string.network_exception_tips);
            reportModifyResult(0, 105);
        } else {
            reportModifyResult(0, 106);
            ToastUtil.showToast(WKRApplication.getInstance(), R.string.network_exception_tips);
        }

    }
}
