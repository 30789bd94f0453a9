/*
 * Fills the three @Autowired fields of SignInVipActivity from the launching Intent's extras, as
 * ARouter injection. Each field reads its bundle key as a String. A field keeps its current value
 * when the key is absent or the Intent has no extras at all. The SerializationService is looked up
 * but these String fields never use it.
 */
package com.zennora.reader.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class SignInVipActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    SignInVipActivity substitute = (SignInVipActivity)target;
    substitute.fromItemCode = substitute.getIntent().getExtras() == null ? substitute.fromItemCode : substitute.getIntent().getExtras().getString("fromitemcode", substitute.fromItemCode);
    substitute.signinDate = substitute.getIntent().getExtras() == null ? substitute.signinDate : substitute.getIntent().getExtras().getString("signin_date", substitute.signinDate);
    substitute.userVoucherId = substitute.getIntent().getExtras() == null ? substitute.userVoucherId : substitute.getIntent().getExtras().getString("user_voucher_id", substitute.userVoucherId);
  }
}
