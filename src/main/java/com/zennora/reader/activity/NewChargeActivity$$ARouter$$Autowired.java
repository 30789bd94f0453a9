/*
 * Copies launch Intent extras into the @Autowired fields of a NewChargeActivity when ARouter's
 * inject(target) is called with it. The call therefore has to happen after the Intent is set and
 * before those fields are read. Each boolean and int extra uses the field's current value as its
 * default, so a missing key leaves the field unchanged.
 */
package com.zennora.reader.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class NewChargeActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    NewChargeActivity substitute = (NewChargeActivity)target;
    substitute.isSupplement = substitute.getIntent().getBooleanExtra("is_supplement", substitute.isSupplement);
    // String extras are read through getExtras(), with a guard so a missing Bundle keeps the field
    // as it is. Bundle.getString with a default returns the field's current value when the key is
    // absent or maps to null.
    substitute.signinDate = substitute.getIntent().getExtras() == null ? substitute.signinDate : substitute.getIntent().getExtras().getString("signin_date", substitute.signinDate);
    substitute.fromItemCode = substitute.getIntent().getExtras() == null ? substitute.fromItemCode : substitute.getIntent().getExtras().getString("wkwnreader.intent.extra.FROM_ITEM_CODE", substitute.fromItemCode);
    substitute.userVoucherId = substitute.getIntent().getExtras() == null ? substitute.userVoucherId : substitute.getIntent().getExtras().getString("user_voucher_id", substitute.userVoucherId);
    substitute.isUserVoucher = substitute.getIntent().getBooleanExtra("is_user_voucher", substitute.isUserVoucher);
    substitute.needChargePoint = substitute.getIntent().getIntExtra("need_charge_point", substitute.needChargePoint);
    substitute.newChargeFromTag = substitute.getIntent().getExtras() == null ? substitute.newChargeFromTag : substitute.getIntent().getExtras().getString("new_charge_from_tag", substitute.newChargeFromTag);
    substitute.chargeSource = substitute.getIntent().getIntExtra("wkwnreader.intent.extra.CHARGE_SOURCE", substitute.chargeSource);
    substitute.supplementSource = substitute.getIntent().getExtras() == null ? substitute.supplementSource : substitute.getIntent().getExtras().getString("supplement_source", substitute.supplementSource);
  }
}
