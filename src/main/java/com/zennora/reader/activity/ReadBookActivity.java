package com.zennora.reader.activity;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.launcher.ARouter;
import com.novel.reader.lian.R;
import com.zennora.reader.database.model.BookShelfModel;

/**
 * The reader page for one book. Opened by ActivityNavigator with the extras "book_id",
 * "chapter_id", "chapter_offset", "from" and the recommendation ids, or by an app link through
 * ARouter, which fills the @Autowired fields under the link's parameter names. A new book sent to
 * a running reader (SINGLE_TOP) arrives through onNewIntent.
 */
public class ReadBookActivity extends BaseActivity {

    @Autowired(name = "bookid")
    public int bookId;
    @Autowired(name = "chapterid")
    public int chapterId;
    @Autowired(name = "book_force_2chapter")
    public boolean forceTwoChapter;
    @Autowired(name = "book_cate1_id")
    public int bookCate1Id;
    @Autowired(name = "force_to_chapter_new")
    public boolean forceToChapterNew;
    @Autowired(name = "chapter_offset")
    public int chapterOffset;
    @Autowired(name = "upack_rec_id")
    public String upackRecId;
    @Autowired(name = "cpack_uni_rec_id")
    public String cpackUniRecId;
    @Autowired(name = "from")
    public String fromSource;
    @Autowired(name = "showcover")
    public int showCover;
    @Autowired(name = "weburl")
    public String webUrl;
    @Autowired(name = "webtype")
    public int webType;
    @Autowired(name = "is_recommend")
    public boolean isRecommend;
    @Autowired(name = "red_package_id")
    public String redPackageId;

    private TextView infoText;

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_simple_page);
        setSupportActionBar((Toolbar) findViewById(R.id.simple_toolbar));
        infoText = (TextView) findViewById(R.id.simple_text);
        readIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readIntent(intent);
    }

    @Override
    protected int getBookId() {
        return bookId;
    }

    /** Takes the book and the place to open from an app link (ARouter) or from the extras. */
    private void readIntent(Intent intent) {
        if (intent.hasExtra("NTeRQWvye18AkPd6G")) {
            ARouter.getInstance().inject(this);
        } else {
            bookId = intent.getIntExtra("book_id", 0);
            chapterId = intent.getIntExtra("chapter_id", 0);
            chapterOffset = intent.getIntExtra("chapter_offset", 0);
            forceTwoChapter = intent.getBooleanExtra("book_force_2chapter", false);
            forceToChapterNew = intent.getBooleanExtra("force_to_chapter_new", false);
            upackRecId = intent.getStringExtra("upack_rec_id");
            cpackUniRecId = intent.getStringExtra("cpack_uni_rec_id");
            fromSource = intent.getStringExtra("from");
            isRecommend = intent.getBooleanExtra("is_recommend", false);
            redPackageId = intent.getStringExtra("red_package_id");
        }
        BookShelfModel shelfModel = (BookShelfModel) intent.getSerializableExtra("Book_shelf_model");
        if (shelfModel != null && shelfModel.book_name != null) {
            setToolbarTitle(shelfModel.book_name);
        } else {
            setToolbarTitle(R.string.g7_title_read_book);
        }
        infoText.setText(getString(R.string.g7_read_book_info, bookId, chapterId));
    }
}
