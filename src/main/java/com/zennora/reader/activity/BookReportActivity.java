/*
 * Lets the user pick one report category from a two-column grid and type a comment. Confirming
 * fills the ReportAdBean from the intent and submits it through BookCachePresenter.reportBook, and
 * the outcome arrives on the EventBus in handleReportBookAd. Categories come from
 * ReaderSettings.getBookReportCatList. The choice is kept in selectedItem and selectedId; the
 * adapter reads the first to highlight a tag, and the second is what gets submitted. A counter
 * shows the typed length against 200. Page exposure is reported when the screen is built, and each
 * confirm tap is reported with the chosen id and text.
 */
package com.zennora.reader.activity;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.adapter.RecyclerAdapter;
import com.zennora.reader.adapter.holder.ViewHolder;
import com.zennora.reader.bean.ReportAdBean;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.mvp.presenter.BookCachePresenter;
import com.zennora.reader.mvp.model.RespBean.ConfigRespBean;
import com.zennora.reader.mvp.model.RespBean.ReportBookAdRespBean;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class BookReportActivity extends BaseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private EditText inputEdit;
    private TextView countView;
    private Button confirmButton;

    /**
     * Replaced in initContent by the list from ReaderSettings before it is added to the adapter.
     */
    private List<ConfigRespBean.ReportItemBean> reportItems = new ArrayList<>();
    RecyclerAdapter<ConfigRespBean.ReportItemBean> reportAdapter;

    private ReportAdBean reportAd;
    /**
     * Category id copied into the report; while it is null or empty, confirm shows a hint instead
     * of submitting.
     */
    private String selectedId;
    private ConfigRespBean.ReportItemBean selectedItem;

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_book_report_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        recyclerView = findViewById(R.id.recycler_view);
        inputEdit = findViewById(R.id.input_et);
        countView = findViewById(R.id.sec_tv);
        confirmButton = findViewById(R.id.confirm_btn);
        confirmButton.setOnClickListener(this);
        reportAd = (ReportAdBean) getIntent().getSerializableExtra("report_bean");

        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setNestedScrollingEnabled(false);
        reportItems = ReaderSettings.getInstance().getBookReportCatList();

        reportAdapter = new RecyclerAdapter<ConfigRespBean.ReportItemBean>(this, R.layout.adapter_report_item_layout) {

            @Override
            public void convert(ViewHolder holder, int position, final ConfigRespBean.ReportItemBean item) {
                holder.setText(R.id.tag_tv, item.getReport_cat_name());
                // Highlights only the tag whose category id equals the selected one;
                // TextUtils.equals compares null ids without throwing.
                if (selectedItem != null && TextUtils.equals(selectedItem.getReport_cat_id(), item.getReport_cat_id())) {
                    holder.getView(R.id.tag_tv).setSelected(true);
                } else {
                    holder.getView(R.id.tag_tv).setSelected(false);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedItem = item;
                        selectedId = item.getReport_cat_id();
                        // A full rebind, so the previously selected tag loses its highlight and
                        // the new one gains it.
                        reportAdapter.notifyDataSetChanged();
                    }
                });
            }
        };

        reportAdapter.addData(reportItems);
        recyclerView.setAdapter(reportAdapter);

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String content = editable.toString();
                // Below 200 characters the counter is gray, at 200 or more it is red: 120 shows
                // "120/200" in gray and 205 shows "205/200" in red. The length itself is not
                // limited here.
                if (content.length() < 200) {
                    countView.setTextColor(getResources().getColor(R.color.gray_99));
                } else {
                    countView.setTextColor(getResources().getColor(R.color.red_main));
                }
                countView.setText(content.length() + "/200");

            }
        });
        StatManager.getInstance().reportExposure(getExtSourceId(), getPageCode(), "wkr13201", "wkr1320101", reportAd == null ? -1 : reportAd.getBook_id(), null, System.currentTimeMillis(), -1, null);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleReportBookAd(ReportBookAdRespBean respBean) {
        // On success the screen closes; a null response or a non-zero code shows the retry message
        // and keeps the form open.
        if (respBean != null && respBean.getCode() == 0) {
            ToastUtil.showToast(R.string.book_report_success);
            onBackPressed();
        } else {
            ToastUtil.showToast(R.string.load_failed_retry);
        }
    }

    @Override
    protected String getPageCode() {
        return "wkr132";
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view == confirmButton) {
            try {
                JSONObject object = new JSONObject();
                // The click is reported before validation, with "-1" when no category was chosen,
                // so taps that fail the check below are still reported; a JSON error only skips
                // this report.
                object.put("report_id", selectedItem == null ? "-1" : selectedItem.getReport_cat_id());
                object.put("report_content", inputEdit.getText().toString());
                StatManager.getInstance().reportClick(getExtSourceId(), getPageCode(), "wkr13201", "wkr1320101", reportAd == null ? -1 : reportAd.getBook_id(), null, System.currentTimeMillis(), -1, object);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Without a report bean nothing is sent. Otherwise a category is required before the
            // bean is filled and submitted.
            if (reportAd != null) {
                if (TextUtils.isEmpty(selectedId)) {
                    ToastUtil.showToast(R.string.report_reason_none);
                    return;
                }
                reportAd.setReport_id(selectedId);
                reportAd.setReport_content(inputEdit.getText().toString());
                BookCachePresenter.getInstance().reportBook(reportAd);
            }
        }
    }
}
