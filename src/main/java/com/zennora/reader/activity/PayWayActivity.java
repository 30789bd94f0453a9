/*
 * Lets the user choose a payment method from a list passed in by the launching screen, stores the
 * choice in ReaderSettings and finishes with RESULT_OK. initContent reads the serialized charge
 * data, which can be either of two response bean types, and takes the payment list from it. It
 * marks the entry whose code came with the intent, or, if none came, the code PayWayUtils returns
 * as the default. While the screen is open, an app-wide lifecycle callback shows a reminder toast
 * whenever the app goes to the background; onDestroy unregisters it.
 */
package com.zennora.reader.activity;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.adapter.PayWayAdapter;
import com.zennora.reader.adapter.SpaceItemDecoration;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.mvp.model.RespBean.ChargeValueTypeResBean;
import com.zennora.reader.mvp.model.RespBean.ChargeWayRespBean;
import com.zennora.reader.mvp.model.RespBean.PayWaysBean;
import com.zennora.reader.util.ActivityCallbackHelper;
import com.zennora.reader.util.PayWayUtils;
import com.zennora.reader.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PayWayActivity extends BaseActivity implements PayWayAdapter.PayWaySelectListener {
    private Toolbar toolbar;
    private RecyclerView payWayList;
    /**
     * Built once in initContent and registered with the app-wide helper; onDestroy must unregister
     * this same instance so the helper stops calling back into a destroyed screen.
     */
    private ActivityCallbackHelper.ActivityCallback lifecycleCallback = null;
    private TextView chargeTip;


    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        payWayList = findViewById(R.id.rv_pay_way);
        chargeTip = findViewById(R.id.charge_tip);
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_pay_way);
        initView();
        setSupportActionBar(toolbar);
        setTitle(R.string.pay_way);
        List<PayWaysBean> payWays = new ArrayList<>();
        Serializable serializable = getIntent().getSerializableExtra("wkwnreader.intent.extra.CHARGE_WAY");
        String right = getIntent().getStringExtra("wkwnreader.intent.extra.CHARGE_WAY_CODE");
        // With no charge data there is nothing to list, so the screen closes at once; the return
        // skips all view setup.
        if(serializable == null) {
            finish();
            return;
        }

        // If the extra is neither bean type, payWays stays the empty list created above, so the
        // adapter gets an empty list and the toast below appears.
        if(serializable instanceof  ChargeWayRespBean.DataBean) {
            payWays = ((ChargeWayRespBean.DataBean) serializable).getItems();
        }else if(serializable instanceof ChargeValueTypeResBean.DataBean){
            payWays = ((ChargeValueTypeResBean.DataBean) serializable).getPayWays();
        }
        payWayList.setLayoutManager(new LinearLayoutManager(this));
        payWayList.addItemDecoration(new SpaceItemDecoration(this , 0));
        // A null or empty code from the caller falls back to the default pay way's code; if there
        // is no default, null goes to the adapter as the selected code.
        if (TextUtils.isEmpty(right)) {
            PayWaysBean preferredPaymentWay = PayWayUtils.getDefaultPayWay(this,null);
            right = preferredPaymentWay != null ? preferredPaymentWay.getCode() : null;
        }
        PayWayAdapter adapter = new PayWayAdapter(this, payWays, right);
        adapter.setOnPayWaySelectListener(this);
        payWayList.setAdapter(adapter);
        // A getter that returned null and an empty list both show the same toast; the adapter is
        // still attached in both cases.
        if (payWays == null) {
            ToastUtil.show("暂无可用的支付方式", false);
        } else if (payWays.size() <= 0) {
            ToastUtil.show("暂无可用的支付方式", false);
        }
        chargeTip.setText(String.format(getString(R.string.pay_way_tips), getString(R.string.app_name)));

        if (lifecycleCallback == null) {
            lifecycleCallback = new ActivityCallbackHelper.ActivityCallback() {
                @Override
                public void onBackground(Activity activity) {
                    ToastUtil.show(String.format(PayWayActivity.this.getString(R.string.back_home_care_tips), getString(R.string.app_name)));
                }

                @Override
                public void onForeground(Activity activity) {

                }

            };
        }
        ActivityCallbackHelper.getInstance(getApplication()).register(lifecycleCallback);
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    @Override
    protected String getPageCode() {
        return "wkr37";
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCallbackHelper.getInstance(WKRApplication.getInstance()).unregister(lifecycleCallback);
    }

    @Override
    public void onPayWaySelected(String code, int position) {
        // Choosing the method already stored returns without setting a result, so the screen stays
        // open; any other code is stored and RESULT_OK tells the caller that the method changed.
        if (ReaderSettings.getInstance().getPayWay().equals(code)) {
            return;
        }
        ReaderSettings.getInstance().setPayWay(code);
        setResult(Activity.RESULT_OK);
        finish();
    }
}
