/*
 * Reads seventeen extras from the target's intent into its fields: two amounts as doubles, nine
 * ids and flags as ints, the last order id as a long, and five values, including pay_way and
 * request_code, as Strings; each field keeps its value when its extra is absent.
 */
package com.zennora.reader.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * ARouter injector for DeepChargeActivity (what arouter-compiler generates for its @Autowired fields), run
 * by ARouter.inject when the page was opened by its link.
 */
public class DeepChargeActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    DeepChargeActivity substitute = (DeepChargeActivity)target;
    // getDoubleExtra only matches a double stored under "amount"; an int or String there leaves
    // chargeAmount unchanged, as with every typed read below.
    substitute.chargeAmount = substitute.getIntent().getDoubleExtra("amount", substitute.chargeAmount);
    substitute.buyVip = substitute.getIntent().getIntExtra("buy_vip", substitute.buyVip);
    substitute.chargeItemId = substitute.getIntent().getIntExtra("charge_item_id", substitute.chargeItemId);
    substitute.actionType = substitute.getIntent().getIntExtra("action_type", substitute.actionType);
    // String reads check getExtras() for null first because Intent offers no string getter with a
    // default; Bundle.getString returns payWay when the key is missing or mapped to null.
    substitute.payWay = substitute.getIntent().getExtras() == null ? substitute.payWay : substitute.getIntent().getExtras().getString("pay_way", substitute.payWay);
    substitute.requestCode = substitute.getIntent().getExtras() == null ? substitute.requestCode : substitute.getIntent().getExtras().getString("request_code", substitute.requestCode);
    // The key is "sourceid" without an underscore, while chargeSourceId uses "charge_source_id"; a
    // link must match these spellings exactly.
    substitute.sourceId = substitute.getIntent().getIntExtra("sourceid", substitute.sourceId);
    substitute.chargeSourceId = substitute.getIntent().getIntExtra("charge_source_id", substitute.chargeSourceId);
    substitute.chargeSuccessTag = substitute.getIntent().getExtras() == null ? substitute.chargeSuccessTag : substitute.getIntent().getExtras().getString("charge_success_tag", substitute.chargeSuccessTag);
    substitute.optionType = substitute.getIntent().getIntExtra("option_type", substitute.optionType);
    // This is a long read: an int stored under "last_order_id" is not widened and leaves
    // lastOrderId as it was.
    substitute.lastOrderId = substitute.getIntent().getLongExtra("last_order_id", substitute.lastOrderId);
    substitute.rateAmount = substitute.getIntent().getDoubleExtra("rate_amount", substitute.rateAmount);
    substitute.fromItemCode = substitute.getIntent().getExtras() == null ? substitute.fromItemCode : substitute.getIntent().getExtras().getString("fromitemcode", substitute.fromItemCode);
    substitute.deepChargeParams = substitute.getIntent().getExtras() == null ? substitute.deepChargeParams : substitute.getIntent().getExtras().getString("deep_charge_params", substitute.deepChargeParams);
    substitute.useParams = substitute.getIntent().getIntExtra("use_params", substitute.useParams);
    substitute.showChargeResult = substitute.getIntent().getIntExtra("show_charge_result", substitute.showChargeResult);
    substitute.fromBookId = substitute.getIntent().getIntExtra("from_book_id", substitute.fromBookId);
  }
}
