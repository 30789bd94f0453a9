/*
 * Lists the quick-pay methods and lets the user open or close each one through the shared
 * ChargePresenter. Replies arrive as EventBus events on the main thread and are matched by the
 * "FastPayListActivity" tag. A row click, or a confirmed close on an open row, stores the row in
 * selectedItem and asks for pay info. handleFastPayInfo then either starts an external business
 * flow, recording orderId in this screen and in WechatPayHelper.currentOrderId, or applies the
 * returned status at once. When that flow reports back, a status check is requested and
 * handleFastPayCheckEvent applies its result, measured against originalStatus.
 */
package com.zennora.reader.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zennora.reader.adapter.RecyclerAdapter;
import com.zennora.reader.adapter.holder.ViewHolder;
import com.zennora.reader.dialog.ConfirmDialog;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.event.AlipayBusinessEvent;
import com.zennora.reader.event.WeiXinBusinessEvent;
import com.zennora.reader.mvp.model.RespBean.FastPayCheckRespBean;
import com.zennora.reader.mvp.model.RespBean.FastPayInfoRespBean;
import com.zennora.reader.mvp.model.RespBean.FastPayListRespBean;
import com.zennora.reader.mvp.presenter.BookCachePresenter;
import com.zennora.reader.mvp.presenter.ChargePresenter;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.WechatPayHelper;
import com.zennora.reader.util.ReaderPrefs;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.view.CommonItemView;
import com.zennora.reader.view.StateView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class FastPayListActivity extends BaseActivity implements com.scwang.smartrefresh.layout.listener.OnRefreshListener, StateView.StateListener {

    private RecyclerAdapter<FastPayListRespBean.FastPayListItem> adapter;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private StateView stateView;
    /**
     * Order id of the external flow this screen started; the business-event handlers compare it
     * with WechatPayHelper.currentOrderId so that callbacks for other orders are ignored.
     */
    private String orderId;
    /**
     * Row being changed, set before each pay-info request. updateStatus changes it in place, so
     * notifyDataSetChanged redraws it with the new label.
     */
    private FastPayListRespBean.FastPayListItem selectedItem;
    /**
     * Status of selectedItem captured when the pay-info reply arrives; 1 means open. It is the
     * baseline for updateStatus and reportPayResult.
     */
    private int originalStatus;
    private LoadingDialog loadingDialog = null;
    private Toolbar toolbar;

    /**
     * Removes the first row whose pay way is "wifi" unless the new status is 1 (open). The loop
     * stops right after the removal, so it never walks a list whose indexes have just shifted.
     */
    private void removeWifiItem(int curStatus) {
        if (curStatus == 1) {
            return;
        }
        if (adapter != null && adapter.getData() != null) {
            for (int index = 0; index < adapter.getData().size(); index++) {
                FastPayListRespBean.FastPayListItem fastPayListItem = adapter.getData().get(index);
                if ("wifi".equals(fastPayListItem.getPay_way())) {
                    adapter.removeItem(index);
                    break;
                }
            }
        }
    }

    /**
     * Acts only when the new status differs from originalStatus, and then also clears the
     * presenter's cached charge data. Example: originalStatus 0 and curStatus 1 give the
     * open-success toast; originalStatus 1 and curStatus 0 give an unbind toast, with its own text
     * for "wifi", and turn off the default fast-pay choice. Equal values change nothing and show
     * no toast.
     */
    private void updateStatus(int curStatus) {
        if (originalStatus != curStatus) {
            selectedItem.setStatus(curStatus);
            adapter.notifyDataSetChanged();
            ChargePresenter.getInstance().setChargeData(null);
            if (originalStatus != 1 && selectedItem.getStatus() == 1) {
                ToastUtil.showToast(R.string.open_success);
            } else if (originalStatus == 1 && selectedItem.getStatus() != 1) {
                if ("wifi".equals(selectedItem.getPay_way())) {
                    ToastUtil.showToast(R.string.fast_pay_unbind_success_ex);
                } else {
                    ToastUtil.showToast(R.string.fast_pay_unbind_success);
                }
                ReaderPrefs.setFastPayDefaultChoose(false);
            }
        }
    }

    /**
     * The bid depends on whether the user was opening (originalStatus not 1) or closing. Status is
     * 0 when the item crossed between open and not open, and -1 otherwise. Example: originalStatus
     * 1 and the item still 1 after a failed close give the closing bid with status -1.
     */
    private void reportPayResult() {
        String bid = originalStatus != 1 ? "wkr27010397" : "wkr27010398";
        int status = 0;
        if ((originalStatus != 1 && selectedItem.getStatus() == 1) || (originalStatus == 1 && selectedItem.getStatus() != 1)) {
            status = 0;
        } else {
            status = -1;
        }

        // Failures while building or sending the report are caught, so reporting never breaks the
        // status flow.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("source", "wkr6501011");
            jsonObject.put("status", status);
            jsonObject.put("payway", selectedItem.getPay_way());
            StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), "wkr2701", bid,
                    -1, null, System.currentTimeMillis(), jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closing an open item needs confirmation. Cancel does nothing; confirm takes the same request
     * path a row click uses to open an item.
     */
    private void showCloseConfirm(FastPayListRespBean.FastPayListItem item) {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(getString(R.string.sure_to_close, item.getName()));
        dialog.setContentText(getString(R.string.fast_pay_close_tips));
        dialog.setConfirmText(getString(R.string.confirm));
        dialog.setCancelText(getString(R.string.cancel));
        dialog.setListener(new ConfirmDialog.AdDownloadDialogListener() {

            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                showLoading(null);
                // Must be set before the request, because handleFastPayInfo drops replies while
                // selectedItem is null.
                selectedItem = item;
                ChargePresenter.getInstance().requestPayInfo(item.getPay_way(), 0, "FastPayListActivity");
            }
        });
        dialog.show();
    }

    /**
     * Skipped while the activity is finishing, so no dialog is touched on a closing window.
     */
    private void dismissLoading() {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The dialog is built on first use and then reused; empty tips show its default text.
     */
    private void showLoading(String tips) {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (TextUtils.isEmpty(tips)) {
            loadingDialog.showLoading();
        } else {
            loadingDialog.showLoading(tips);
        }
    }

    /**
     * Relies on the views found in initView. Load-more is off because the list comes from a single
     * request. The first fetch is sent last, after the adapter is attached, so the reply always
     * has an adapter to fill.
     */
    private void initData() {
        setSupportActionBar(toolbar);
        setToolbarTitle(R.string.fast_charge);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setEnableLoadMore(false);

        (adapter = new RecyclerAdapter<FastPayListRespBean.FastPayListItem>(this, R.layout.item_fast_pay_list) {
            @Override
            public void convert(ViewHolder holder, int position, final FastPayListRespBean.FastPayListItem item) {
                CommonItemView commonItemView = (CommonItemView) holder.getView(R.id.civ_fast_pay_item);
                commonItemView.getMainText().setText(item.getName());
                TextView subText = commonItemView.getTvSubText();
                if (item.getStatus() == 1) {
                    subText.setText(getString(R.string.has_open));
                } else {
                    subText.setText(getString(R.string.go_open));
                }
            }
        }).setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                FastPayListRespBean.FastPayListItem item = adapter.getItem(position);
                if (item == null) {
                    return;
                }
                // Open rows go through the confirm dialog; other rows request pay info at once
                // behind a loading dialog.
                if (item.getStatus() == 1) {
                    showCloseConfirm(item);
                } else {
                    showLoading(null);
                    selectedItem = item;
                    ChargePresenter.getInstance().requestPayInfo(item.getPay_way(), 0, "FastPayListActivity");
                }
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        ChargePresenter.getInstance().requestFastPayList();
    }

    private void initView() {
        setContentView(R.layout.activity_fast_pay_list);
        toolbar = findViewById(R.id.toolbar);
        refreshLayout = findViewById(R.id.srl_fast_pay);
        recyclerView = findViewById(R.id.recycler_fast_pay);
        stateView = findViewById(R.id.stateView);
        stateView.setStateListener(this);
    }

    /**
     * Pull-to-refresh and the state view's retry both request the whole list again; the reply is
     * handled by handleFastPayList.
     */
    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        ChargePresenter.getInstance().requestFastPayList();
    }

    @Override
    public void onRetry() {
        ChargePresenter.getInstance().requestFastPayList();
    }

    @Override
    protected void initContent() {
        initView();
        initData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAlipayBusinessEvent(AlipayBusinessEvent event) {
        // Ignores payment callbacks unless WechatPayHelper.currentOrderId still equals the order this
        // screen started and an item is selected.
        if (TextUtils.isEmpty(orderId) || !orderId.equals(WechatPayHelper.currentOrderId) || selectedItem == null) {
            return;
        }
        // The check carries the item's current status. Its reply comes back under this screen's
        // tag to handleFastPayCheckEvent.
        showLoading(getString(R.string.fast_pay_check_tips));
        ChargePresenter.getInstance().checkFastPayStatus("FastPayListActivity", selectedItem.getPay_way(), orderId,
                selectedItem.getStatus());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFastPayCheckEvent(FastPayCheckRespBean event) {
        // The loading dialog is closed before the selectedItem check so it cannot stay up. A
        // failed or empty reply leaves the status untouched, so the report that follows carries
        // -1.
        if (!"FastPayListActivity".equals(event.getTag())) {
            return;
        }
        dismissLoading();
        if (selectedItem == null) {
            return;
        }
        if (event.getCode() == 0 && event.hasData()) {
            updateStatus(event.getData().getStatus());
        } else {
            ToastUtil.showToast(getApplicationContext(), R.string.network_exception_tips);
        }
        reportPayResult();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFastPayInfo(FastPayInfoRespBean event) {
        if (!"FastPayListActivity".equals(event.getTag()) || selectedItem == null) {
            return;
        }
        // Captured before any update, so later comparisons measure the change made after this
        // reply.
        originalStatus = selectedItem.getStatus();
        dismissLoading();
        // On a failed reply only a close attempt (originalStatus 1) is reported. The server
        // message is shown when there is one, otherwise a network-error text.
        if (!(event.getCode() == 0 && event.hasData())) {
            if (selectedItem != null && originalStatus == 1) {
                reportPayResult();
            }
            ToastUtil.show(TextUtils.isEmpty(event.getMessage()) ? getString(R.string.network_exception_tips) : event.getMessage());
            return;
        }
        // The first non-null block among wechat_info, alipay_info and wifi_info decides the path.
        if (event.getData().getWechat_info() != null) {
            // Type 1 starts a payment flow. The order id is stored both here and in
            // WechatPayHelper.currentOrderId so the later callback passes the check in the business-event
            // handlers. Any other type applies the returned status at once.
            if (event.getData().getWechat_info().getType() == 1) {
                orderId = event.getData().getWechat_info().getOrder_id();
                WechatPayHelper.currentOrderId = orderId;
                WechatPayHelper.openBusinessView(null, event.getData().getWechat_info(), this);
            } else {
                updateStatus(event.getData().getWechat_info().getStatus());
                reportPayResult();
            }
        } else if (event.getData().getAlipay_info() != null) {
            // The alipay flow starts only when type is 1 and a query string is present; otherwise
            // the returned status is applied as a direct change.
            if (event.getData().getAlipay_info().getType() == 1 && !TextUtils.isEmpty(event.getData().getAlipay_info().getQuery())) {
                orderId = event.getData().getAlipay_info().getOrder_id();
                WechatPayHelper.currentOrderId = orderId;
                WechatPayHelper.openAlipayBusiness(this, event.getData().getAlipay_info());
            } else {
                updateStatus(event.getData().getAlipay_info().getStatus());
                reportPayResult();
            }
        } else if (event.getData().getWifi_info() != null) {
            // For wifi, type 1 only reloads the list instead of starting an external flow. Other
            // types apply the status, report it, and drop the wifi row unless it is now open.
            if (event.getData().getWifi_info().getType() == 1) {
                ChargePresenter.getInstance().requestFastPayList();
            } else {
                updateStatus(event.getData().getWifi_info().getStatus());
                reportPayResult();
                removeWifiItem(event.getData().getWifi_info().getStatus());
            }
        } else {
            // A reply with none of the three info blocks is treated like a failed reply.
            if (selectedItem != null && originalStatus == 1) {
                reportPayResult();
            }
            ToastUtil.show(TextUtils.isEmpty(event.getMessage()) ? getString(R.string.network_exception_tips) : event.getMessage());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFastPayList(FastPayListRespBean event) {
        // The refresh spinner is stopped first in every case. A non-empty list hides the state
        // view and replaces the adapter data, an empty list shows the no-data state, and an error
        // shows retry with a toast.
        refreshLayout.finishRefresh();
        if (event.getCode() == 0 && event.hasData()) {
            if (event.getData().getItems() != null && event.getData().getItems().size() > 0) {
                stateView.hide();
                adapter.setData(event.getData().getItems());
            } else {
                stateView.showNoData();
            }
        } else {
            stateView.showRetry();
            ToastUtil.showToast(getApplicationContext(), R.string.network_exception_tips);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWeiXinBusinessEvent(WeiXinBusinessEvent event) {
        // Same gate and status check as the alipay handler, for the wechat business callback.
        if (TextUtils.isEmpty(orderId) || !orderId.equals(WechatPayHelper.currentOrderId) || selectedItem == null) {
            return;
        }
        showLoading(getString(R.string.fast_pay_check_tips));
        ChargePresenter.getInstance().checkFastPayStatus("FastPayListActivity", selectedItem.getPay_way(), orderId,
                selectedItem.getStatus());
    }

    @Override
    public void onOpenSettings(int type) {
        // Opens the system settings page of the type given by the state view, expecting a result.
        ActivityNavigator.openSystemSettingsForResult(this, type, true);
    }

    @Override
    public void onPageReady() {
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }
}
