/*
 * Copies launch extras into fields of a ReadBookActivity through ARouter's ISyringe hook. inject
 * casts the target, so it must be a ReadBookActivity, and it reads straight from the target's
 * current intent. Each field keeps its existing value when the key is absent, because that value
 * is passed as the default. The string extras go through getExtras(), which is checked for null
 * first, since a missing bundle leaves those fields unchanged.
 */
package com.zennora.reader.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ReadBookActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        // The serialization service is looked up on every inject call before any field is copied.
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        ReadBookActivity substitute = (ReadBookActivity)target;
        substitute.bookId = substitute.getIntent().getIntExtra("bookid", substitute.bookId);
        substitute.chapterId = substitute.getIntent().getIntExtra("chapterid", substitute.chapterId);
        substitute.forceTwoChapter = substitute.getIntent().getBooleanExtra("book_force_2chapter", substitute.forceTwoChapter);
        substitute.bookCate1Id = substitute.getIntent().getIntExtra("book_cate1_id", substitute.bookCate1Id);
        substitute.forceToChapterNew = substitute.getIntent().getBooleanExtra("force_to_chapter_new", substitute.forceToChapterNew);
        substitute.chapterOffset = substitute.getIntent().getIntExtra("chapter_offset", substitute.chapterOffset);
        // Bundle.getString with a default returns that default only when the key is absent.
        substitute.upackRecId = substitute.getIntent().getExtras() == null ? substitute.upackRecId : substitute.getIntent().getExtras().getString("upack_rec_id", substitute.upackRecId);
        substitute.cpackUniRecId = substitute.getIntent().getExtras() == null ? substitute.cpackUniRecId : substitute.getIntent().getExtras().getString("cpack_uni_rec_id", substitute.cpackUniRecId);
        substitute.fromSource = substitute.getIntent().getExtras() == null ? substitute.fromSource : substitute.getIntent().getExtras().getString("from", substitute.fromSource);
        substitute.showCover = substitute.getIntent().getIntExtra("showcover", substitute.showCover);
        substitute.webUrl = substitute.getIntent().getExtras() == null ? substitute.webUrl : substitute.getIntent().getExtras().getString("weburl", substitute.webUrl);
        substitute.webType = substitute.getIntent().getIntExtra("webtype", substitute.webType);
        substitute.isRecommend = substitute.getIntent().getBooleanExtra("is_recommend", substitute.isRecommend);
        substitute.redPackageId = substitute.getIntent().getExtras() == null ? substitute.redPackageId : substitute.getIntent().getExtras().getString("red_package_id", substitute.redPackageId);
    }
}
