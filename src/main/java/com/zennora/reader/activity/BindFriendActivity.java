/*
 * Lets the user enter a friend invite code, submit it for binding and see the outcome. On start
 * the layout is built and the first clipboard item is pasted into the input. The submit button is
 * enabled only once the input holds at least six non-blank characters. A submit click logs a stat
 * event, shows a loading dialog and asks ChargePresenter to bind the code with the tag
 * "BindFriendActivity". The answer arrives as a BindFriendRespBean handled on the main thread,
 * which closes the dialog, shows an amount dialog or a toast, and logs the result.
 */
package com.zennora.reader.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.novel.reader.lian.R;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.dialog.amount.OnlineAmountDialog;
import com.zennora.reader.mvp.model.RespBean.BindFriendRespBean;
import com.zennora.reader.mvp.presenter.ChargePresenter;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.DateUtil;
import com.zennora.reader.util.StringUtil;
import com.zennora.reader.util.ToastUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 绑定好友页
 */
@Route(path = "/go/bindfriend")
public class BindFriendActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 好友绑定码输入框
     */
    private EditText codeInput;

    /**
     * 提交按钮
     */
    private TextView submitView;

    /**
     * 温馨提示内容
     */
    private TextView introView;

    /**
     * Created lazily by showLoading on the first submit and reused for every later one; it is null
     * until then.
     */
    private LoadingDialog loadingDialog = null;

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    /**
     * The tag passed here must equal the string compared in handleBindFriendResult, or every
     * response will be ignored.
     */
    private void submitCode(String code) {
        // 显示等待框
        showLoading("");
        // 提交邀请码
        ChargePresenter.getInstance().bindFriend(code, "BindFriendActivity");
    }

    /**
     * 从剪贴板获取
     */
    private void pasteFromClipboard() {
        try {
            String clipboardText = "";
            // Any failure in this block, including a clipboard item whose text is null, is caught
            // below and leaves the input unchanged.
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManager != null) {
                ClipData clipData = clipboardManager.getPrimaryClip();
                if (clipData != null && clipData.getItemCount() > 0) {
                    ClipData.Item item = clipData.getItemAt(0);
                    clipboardText = item.getText().toString();
                    clipboardText = StringUtil.filterClipText(clipboardText);
                }
            }
            // With no clipboard service, no clip or no items, the empty string is set, which
            // clears the field; the cursor then moves to the end of whatever text was set.
            codeInput.setText(clipboardText);
            codeInput.setSelection(clipboardText.length());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 金额弹框
     */
    private void showOnlineAmountDialog(String amount, String actionUrl) {
        OnlineAmountDialog onlineAmountDialog = new OnlineAmountDialog(this);
        onlineAmountDialog.setAmount(amount);
        // Only the action button does anything; the close callback adds no behaviour beyond what
        // the dialog does itself.
        onlineAmountDialog.setOnActionClickListener(new OnlineAmountDialog.OnActionClickListener() {
            @Override
            public void onActionClick() {
                // An empty action URL turns the action button into a no-op.
                if (StringUtil.isEmpty(actionUrl)) {
                    return;
                }
                ActivityNavigator.openUrl(BindFriendActivity.this, actionUrl);
            }

            @Override
            public void onCloseClick() {

            }
        });
        onlineAmountDialog.show();
    }

    /**
     * 取消等待框
     */
    private void dismissLoading() {
        // Skipped while the activity is finishing, so a closing window's dialog is not touched.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 显示等待框
     */
    private void showLoading(String msg) {
        if (isFinishing()) {
            return;
        }
        // An empty msg selects the dialog's default text; submitCode always passes "".
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (TextUtils.isEmpty(msg)) {
            loadingDialog.showLoading();
        } else {
            loadingDialog.showLoading(msg);
        }
    }

    private void initView() {
        codeInput = findViewById(R.id.et_code);
        submitView = findViewById(R.id.tv_submit);
        introView = findViewById(R.id.tv_intro);

        submitView.setOnClickListener(this);
        // Starts disabled because the watcher only reacts to edits; the clipboard paste in
        // initContent is such an edit and updates it.
        submitView.setEnabled(false);

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed length is what counts: "  12345 " has five characters and keeps the
                // button disabled, while "123456" enables it.
                if (s.toString().trim().length() >= 6) {
                    submitView.setEnabled(true);
                } else {
                    submitView.setEnabled(false);
                }
            }
        });

        String text = "温馨提示：<br> <br>" +
                "1.下载软件后的10天内可以输入邀请码，超过时间不能输入。<br> <br>" +
                "2. 一个手机只能输入一次邀请码。已输入过邀请码的手机，切换账号也无法输入其他邀请码。<br> <br>" +
                "3.使用App分身软件、高危手机号等非正常用户不能输入邀请码，且会被系统记录。";
        // fromHtml turns the <br> tags into line breaks.
        introView.setText(Html.fromHtml(text));

        StatManager.getInstance().onShowEvent(getExtSourceId(), "wkr184", "wkr18401", "wkr1840101", -1, null,
                System.currentTimeMillis(), -1, null);
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_bind_friend);

        // initView must run first, because pasting writes to codeInput and relies on the watcher
        // added there to set the button state.
        initView();
        pasteFromClipboard();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setToolbarTitle(getString(R.string.bind_friend_title));
    }

    /**
     * 处理绑定好友应答
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBindFriendResult(BindFriendRespBean resp) {
        // Runs before the tag check, so a bind response carrying any tag closes this page's
        // loading dialog.
        dismissLoading();
        if (!"BindFriendActivity".equals(resp.getTag())) {
            return;
        }
        // Stat status sent below: 0 only when the code is 0 and data is present, otherwise -1.
        int fromItemCode = -1;
        // A code of 0 without data shows neither the amount dialog nor a toast, and is logged with
        // status -1.
        if (resp.hasData() && resp.getCode() == 0) {
            // 成功
            String formatAmount = DateUtil.formatYuan(resp.getData().getOnline_amount());
            showOnlineAmountDialog(formatAmount, resp.getData().getAction_url());
            fromItemCode = 0;
        }
        // Code -3 is treated as a network failure; any other nonzero code shows the server
        // message, or a generic retry text when that message is empty.
        if (resp.getCode() == -3) {
            ToastUtil.showToast(WKRApplication.getInstance(), R.string.network_exception_tips);
        } else if (resp.getCode() != 0) {
            String msg = TextUtils.isEmpty(resp.getMessage()) ?
                    getString(R.string.load_failed_retry) : resp.getMessage();
            ToastUtil.showToast(WKRApplication.getInstance(), msg);
        }
        // Failures while building or sending the stat event are caught, so they cannot affect the
        // result already shown.
        try {
            JSONObject data = new JSONObject();
            data.put("fromitemcode", "wkr1740301");
            data.put("status", fromItemCode);
            StatManager.getInstance().onCustomEvent(getExtSourceId(),
                    "wkr27",
                    "wkr2701",
                    "wkr27010516",
                    -1,
                    null,
                    System.currentTimeMillis(),
                    data);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        // Rapid repeat taps are dropped before any stat or request, so a double tap does not send
        // two bind requests.
        if (ClickUtils.isClickTooFast()) {
            return;
        }

        if (v.getId() == R.id.tv_submit) {
            StatManager.getInstance().onClickEvent(getExtSourceId(), "wkr184", "wkr18401", "wkr1840101", -1, null,
                    System.currentTimeMillis(), -1, null);
            // Trimmed here as in the watcher, so the submitted code is the same text whose length
            // enabled the button.
            String code = codeInput.getText().toString().trim();
            submitCode(code);
        }
    }

    @Override
    protected String getPageCode() {
        return "wkr184";
    }

    @Override
    protected boolean isStatEnabled() {
        return true;
    }
}
