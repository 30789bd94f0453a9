package com.zennora.reader.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.mvp.model.RespBean.EarnInfoRespBean;
import com.zennora.reader.mvp.presenter.ChargePresenter;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.DateUtil;
import com.zennora.reader.util.ToastUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Cash-out page of the user's earnings: shows the cash the user has (from the earnings request)
 * and takes the amount in yuan, then goes on to the Alipay account page with it in fen (transfer
 * type 1, Alipay). The server checks the amount against the earnings.
 */
public class CashOutActivity extends BaseActivity {

    private TextView balanceView;
    private EditText amountInput;

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_cash_out);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setToolbarTitle(R.string.g7_title_cash_out);
        balanceView = findViewById(R.id.tv_cash_out_balance);
        amountInput = findViewById(R.id.et_cash_out_amount);
        findViewById(R.id.tv_cash_out_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long fen;
                try {
                    fen = Math.round(Double.parseDouble(amountInput.getText().toString().trim()) * 100);
                } catch (NumberFormatException e) {
                    fen = 0;
                }
                if (fen < 1) {
                    ToastUtil.show("请输入提现金额");
                    return;
                }
                ActivityNavigator.openAliPayCashOut(CashOutActivity.this, (int) fen, 1);
            }
        });
        ChargePresenter.getInstance().requestEarnInfo("CashOutActivity");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEarnInfo(EarnInfoRespBean respBean) {
        if ("CashOutActivity".equals(respBean.getTag()) && respBean.hasData()) {
            balanceView.setText("可提现 " + DateUtil.formatYuan(respBean.getData().getOnline_amount()) + " 元");
        }
    }
}
