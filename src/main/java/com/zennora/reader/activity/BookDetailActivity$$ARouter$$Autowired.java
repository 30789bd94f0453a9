/*
 * Copies launch extras from a BookDetailActivity's intent into its fields when ARouter injects it:
 * book id, name, close-detail type, voucher and recommendation ids, source, web address and type,
 * and the recommend flag. Each field keeps its current value when its extra is absent, so the
 * activity's initial field values act as defaults.
 */
package com.zennora.reader.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class BookDetailActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    BookDetailActivity substitute = (BookDetailActivity)target;
    // Int and boolean extras are read through getIntent directly, which returns the given default
    // when the extra is missing; string extras first check getExtras for null.
    substitute.bookId = substitute.getIntent().getIntExtra("bookid", substitute.bookId);
    // An intent with no extras at all has a null Bundle, and then bookName keeps its current
    // value.
    substitute.bookName = substitute.getIntent().getExtras() == null ? substitute.bookName : substitute.getIntent().getExtras().getString("name", substitute.bookName);
    substitute.closeDetailType = substitute.getIntent().getIntExtra("closedetail", substitute.closeDetailType);
    substitute.userVoucherId = substitute.getIntent().getExtras() == null ? substitute.userVoucherId : substitute.getIntent().getExtras().getString("user_voucher_id", substitute.userVoucherId);
    substitute.upackRecId = substitute.getIntent().getExtras() == null ? substitute.upackRecId : substitute.getIntent().getExtras().getString("upack_rec_id", substitute.upackRecId);
    substitute.cpackUniRecId = substitute.getIntent().getExtras() == null ? substitute.cpackUniRecId : substitute.getIntent().getExtras().getString("cpack_uni_rec_id", substitute.cpackUniRecId);
    substitute.from = substitute.getIntent().getExtras() == null ? substitute.from : substitute.getIntent().getExtras().getString("from", substitute.from);
    substitute.webUrl = substitute.getIntent().getExtras() == null ? substitute.webUrl : substitute.getIntent().getExtras().getString("weburl", substitute.webUrl);
    substitute.webType = substitute.getIntent().getIntExtra("webtype", substitute.webType);
    substitute.isRecommend = substitute.getIntent().getBooleanExtra("is_recommend", substitute.isRecommend);
  }
}
