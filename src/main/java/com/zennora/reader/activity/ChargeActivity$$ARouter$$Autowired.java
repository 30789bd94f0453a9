/*
 * Fills ChargeActivity's routed fields from its launching Intent, reading each field by its extra
 * key. A field keeps its current value when the key is absent, and the string fields are also left
 * unchanged when the Intent has no extras bundle at all.
 */
package com.zennora.reader.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ChargeActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    // The serialization service is fetched, but none of the reads below use it.
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ChargeActivity substitute = (ChargeActivity)target;
    substitute.isSupplement = substitute.getIntent().getBooleanExtra("is_supplement", substitute.isSupplement);
    // The null check on the extras bundle comes first, because getString is called on the bundle
    // itself.
    substitute.signinDate = substitute.getIntent().getExtras() == null ? substitute.signinDate : substitute.getIntent().getExtras().getString("signin_date", substitute.signinDate);
    substitute.userVoucherId = substitute.getIntent().getExtras() == null ? substitute.userVoucherId : substitute.getIntent().getExtras().getString("user_voucher_id", substitute.userVoucherId);
    substitute.fromItemCode = substitute.getIntent().getExtras() == null ? substitute.fromItemCode : substitute.getIntent().getExtras().getString("wkwnreader.intent.extra.FROM_ITEM_CODE", substitute.fromItemCode);
    substitute.chargeSource = substitute.getIntent().getIntExtra("wkwnreader.intent.extra.CHARGE_SOURCE", substitute.chargeSource);
    substitute.supplementSource = substitute.getIntent().getExtras() == null ? substitute.supplementSource : substitute.getIntent().getExtras().getString("supplement_source", substitute.supplementSource);
  }
}
