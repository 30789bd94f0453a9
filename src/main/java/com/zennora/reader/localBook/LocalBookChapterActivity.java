package com.zennora.reader.localBook;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.activity.BaseActivity;
import com.zennora.reader.dao.ChapterDao;
import com.zennora.reader.database.model.BookChapterModel;

import java.util.List;

/**
 * The chapter list of a local book (extras: the book's file, "open_local_book_resources", and its
 * id, "book_id"), as the reader cut it. Tapping a chapter opens the reader at that chapter,
 * replacing the reader the list was opened from.
 */
public class LocalBookChapterActivity extends BaseActivity {
    private String bookPath;
    private List<BookChapterModel> chapters;

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_local_book_chapter);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setToolbarTitle("目录");
        bookPath = getIntent().getStringExtra("open_local_book_resources");
        int bookId = getIntent().getIntExtra("book_id", 0);
        chapters = ChapterDao.getInstance(bookId).queryChapterList();
        RecyclerView list = findViewById(R.id.rv_local_chapters);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_option_row, parent, false);
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final BookChapterModel chapter = chapters.get(position);
                ((TextView) holder.itemView).setText(chapter.name);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openChapter(chapter);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return chapters.size();
            }
        });
    }

    private void openChapter(BookChapterModel chapter) {
        Intent intent = new Intent(this, LocalTxtReadBookActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("open_local_book_resources", bookPath);
        intent.putExtra("chapter_id", chapter.id);
        intent.putExtra("chapter_offset", 0);
        startActivity(intent);
        finish();
    }
}
