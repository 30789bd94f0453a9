/*
 * Fills the three intent-driven fields of ChargeActivitiesActivity when ARouter injection runs on
 * it. It reads string extras from the launching intent's bundle.
 */
package com.zennora.reader.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ChargeActivitiesActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    // The serialization service is looked up again on every inject call.
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ChargeActivitiesActivity substitute = (ChargeActivitiesActivity)target;
    // Each field keeps its current value when the intent has no extras or lacks the key, so
    // injection never clears a value.
    substitute.source = substitute.getIntent().getExtras() == null ? substitute.source : substitute.getIntent().getExtras().getString("source", substitute.source);
    substitute.ruleId = substitute.getIntent().getExtras() == null ? substitute.ruleId : substitute.getIntent().getExtras().getString("rule_id", substitute.ruleId);
    substitute.ruleContentId = substitute.getIntent().getExtras() == null ? substitute.ruleContentId : substitute.getIntent().getExtras().getString("rule_content_id", substitute.ruleContentId);
  }
}
