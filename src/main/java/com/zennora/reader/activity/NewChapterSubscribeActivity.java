/*
 * Hosts a NewChapterSubscribeView that runs a chapter purchase for the book described by a
 * NewChapterSubscribeJumpBean in the intent, and finishes at once if that extra is missing. The
 * view drives the purchase and reports back through a Callback. onSubscribeFinished turns the
 * outcome into RESULT_OK or RESULT_CANCELED and closes the screen. Resume and pause post
 * PauseOrResumeEvent with the bean's tag (0 on resume, 1 on pause), and the pause event is skipped
 * once a result has been set.
 */
package com.zennora.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.novel.reader.lian.R;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.event.ChangeChoosePayEvent;
import com.zennora.reader.event.PauseOrResumeEvent;
import com.zennora.reader.mvp.model.NewChapterSubscribeJumpBean;
import com.zennora.reader.view.NewChapterSubscribeView;

import org.greenrobot.eventbus.EventBus;

public class NewChapterSubscribeActivity extends BaseActivity {

    /**
     * Set just before finishing with a result, so onPause does not post a pause event while the
     * screen closes.
     */
    private boolean resultSent;

    private NewChapterSubscribeView subscribeView = null;
    private LoadingDialog loadingDialog = null;
    private NewChapterSubscribeJumpBean bookBean;
    private String jumpTag;

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }


    @Override
    protected boolean isTitleBarVisible() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.stub_buy_single_chapter);
        subscribeView = findViewById(R.id.view_new_chapter_subscribe);
        bookBean = (NewChapterSubscribeJumpBean) getIntent().getSerializableExtra("wkwnreader.intent.extra.data");
        // Without the bean, setupSubscribeView is never called and the view loads nothing.
        if (bookBean == null) {
            finish();
            return;
        }
        jumpTag = bookBean.tag;
        setupSubscribeView();
    }

    /**
     * Builds the callback, then a request from the bean's fields plus the fixed scene 5 and order
     * type 1, and hands both to the view.
     */
    private void setupSubscribeView() {
        NewChapterSubscribeView.Callback callback = new NewChapterSubscribeView.Callback() {

            @Override
            public void onFailed(int type, long seqToCheck) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void dismissLoading() {
                NewChapterSubscribeActivity.this.dismissLoading();
            }

            @Override
            public void showMessage(String msg) {
                NewChapterSubscribeActivity.this.showMessage(msg);
            }

            @Override
            public String getPageCode() {
                return "wkr99";
            }

            @Override
            public Activity getActivity() {
                return NewChapterSubscribeActivity.this;
            }

            @Override
            public String getPageSource() {
                return NewChapterSubscribeActivity.this.getExtSourceId();
            }

            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                getActivity().startActivityForResult(intent,requestCode);
            }

            @Override
            public void onSubscribeFinished(boolean success, long seqToCheck) {
                NewChapterSubscribeActivity.this.setResult(success ? RESULT_OK : RESULT_CANCELED);
                // Marked before finish so that the onPause which follows skips the pause event.
                resultSent = true;
                finish();
            }
            @Override
            public void onSubscribeClosed() {
            }
        };
        NewChapterSubscribeView.SubscribeRequest request = new NewChapterSubscribeView.SubscribeRequest();
        request.setBookId(bookBean.bookId);
        request.setNeedPoint(bookBean.needPoint);
        request.setScene(5);
        request.setFromItemCode(bookBean.fromItemCode);
        request.setPropId(bookBean.propId);
        request.setOrderType(1);
        request.setChargeData(bookBean.subscribeChargeData);
        subscribeView.load(request, callback);
    }


    /**
     * Any open dialog is dismissed first, so only one is referenced at a time. Empty text shows
     * the plain dialog.
     */
    public void showLoading(String text, boolean cancellable) {
        dismissLoading();
        loadingDialog = new LoadingDialog(this, cancellable);
        if (TextUtils.isEmpty(text)) {
            loadingDialog.show();
        } else {
            loadingDialog.showLoading(text);
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    public void showMessage(String message) {
        // Messages appear in a non-cancellable loading dialog.
        showLoading(message, false);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations closes the screen without a transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result for request 207 posts ChangeChoosePayEvent.
        if (requestCode == 207) {
            if (resultCode == Activity.RESULT_OK) {
                EventBus.getDefault().post(new ChangeChoosePayEvent());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is left to the view, and super is not called, so the activity does not close itself
        // here.
        subscribeView.handleBackPress(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(!resultSent){
            EventBus.getDefault().post(new PauseOrResumeEvent(jumpTag, 1));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (subscribeView != null) {
            subscribeView.onHostResume();
        }
        EventBus.getDefault().post(new PauseOrResumeEvent(jumpTag, 0));
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected String getPageCode() {
        return null;
    }
}
