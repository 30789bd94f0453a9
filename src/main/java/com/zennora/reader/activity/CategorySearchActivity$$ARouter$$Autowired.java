/*
 * Copies seven intent extras into the target search activity (two category ids, title, rank id,
 * audio flag, type and channel), each falling back to the field's current value.
 */
package com.zennora.reader.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class CategorySearchActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    CategorySearchActivity substitute = (CategorySearchActivity)target;
    substitute.cate1Id = substitute.getIntent().getIntExtra("cate1_id", substitute.cate1Id);
    substitute.cate2Id = substitute.getIntent().getIntExtra("cate2_id", substitute.cate2Id);
    // String fields are read through getExtras() behind a null check, since only Bundle has
    // getString with a default; the int and boolean reads default on their own.
    substitute.title = substitute.getIntent().getExtras() == null ? substitute.title : substitute.getIntent().getExtras().getString("title", substitute.title);
    substitute.rankId = substitute.getIntent().getExtras() == null ? substitute.rankId : substitute.getIntent().getExtras().getString("rank_id", substitute.rankId);
    substitute.isAudio = substitute.getIntent().getBooleanExtra("is_audio", substitute.isAudio);
    substitute.type = substitute.getIntent().getIntExtra("type", substitute.type);
    // channelId is read from "channel_id"; an intent carrying only "channel" leaves it unchanged.
    substitute.channelId = substitute.getIntent().getIntExtra("channel_id", substitute.channelId);
  }
}
