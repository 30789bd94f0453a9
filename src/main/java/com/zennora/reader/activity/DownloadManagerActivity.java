/*
 * Lists downloads from the downloads content provider in an expandable list, using two cursors:
 * one for unfinished rows and one for completed rows, both handed to DownloadAdapter. The edit
 * button toggles a footer with select-all and delete controls. The selection lives in the shared
 * selectedItems set, which the adapter's two selection callbacks and the select-all checkbox all
 * update. Confirming a delete removes the selected downloads on a background thread, then restores
 * normal mode on the UI thread. Outside edit mode, tapping a row in group 1 opens the completed
 * file; for APK files it instead reports ad statistics and hands the download to DownloadCleaner.
 */
package com.zennora.reader.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.adapter.DownloadAdapter;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.manager.DownloadCleaner;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.download.AdDownloadManager;
import com.zennora.reader.download.DownloadManager;
import com.zennora.reader.download.DownloadsContract;
import com.zennora.reader.download.core.entity.AdDownloadInfo;
import com.zennora.reader.download.DownloadConstants;
import com.zennora.reader.download.DownloadService;
import com.zennora.reader.mvp.model.NewDownloadAdStatReportBean;
import com.zennora.reader.report.download.DownloadEventStat;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.DownloadRecordManager;
import com.zennora.reader.util.StringUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.view.WkListView;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class DownloadManagerActivity extends BaseActivity implements View.OnClickListener
{
    private Toolbar toolbar;
    private TextView editButton;
    /**
     * Footer holding the select-all and delete controls. childClickListener treats View.GONE here
     * as "not in edit mode".
     */
    private ViewGroup selectionMenu;
    private AppCompatCheckBox selectAllCheckBox;
    /**
     * Clicking this view opens the delete confirmation when anything is selected; it does not
     * clear the selection.
     */
    private View deselectAllView;
    private View selectAllView;
    private ImageView deleteIcon;
    private TextView deleteText;
    private WkListView listView;

    private LoadingDialog progressDialog = null;

    private DownloadAdapter downloadAdapter;
    private DownloadManager downloadManager;

    /**
     * Stays null if the query throws. A null here or in completedCursor makes toggleEditMode and
     * updateSelectionState return without doing anything.
     */
    private Cursor pendingCursor;
    private Cursor completedCursor;

    /**
     * True while the footer is hidden and the list is in normal mode. toggleEditMode sets it to
     * false on entering edit mode, and refreshAfterDelete sets it back to true.
     */
    private boolean isEditing = true;

    /**
     * Time of the last accepted tap, used by isClickAllowed. It starts at 0, so the first tap
     * always passes.
     */
    private long lastClickTime = 0;
    /**
     * Shared by both adapter callbacks, the select-all listener and the delete thread, which
     * empties it as it deletes.
     */
    private Set<DownloadItem> selectedItems = new HashSet<>();

    /**
     * Fires both for user taps and for programmatic setChecked calls, so isPressed is used to tell
     * the two apart when unchecking.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            if(isChecked)
            {
                // Checking rebuilds the selection from both cursors instead of adding to it, so
                // calling it again with the same rows yields the same set.
                selectedItems.clear();

                if (pendingCursor != null) {
                    // On an empty cursor moveToFirst leaves it after the last row, so the loop
                    // body never runs. The cursor is left past the end, which is why
                    // openDownloadedFile positions it explicitly.
                    for (pendingCursor.moveToFirst(); !pendingCursor.isAfterLast();  pendingCursor.moveToNext()) {
                        int sourceDb = getSourceDb(pendingCursor);
                        long downloadId = getDownloadId(pendingCursor);
                        DownloadItem downloadItem = new DownloadItem();
                        downloadItem.sourceDb = sourceDb;
                        downloadItem.downloadId = downloadId;
                        selectedItems.add(downloadItem);
                    }
                }

                if (completedCursor != null) {
                    for (completedCursor.moveToFirst(); !completedCursor.isAfterLast(); completedCursor.moveToNext()) {
                        int sourceDb = getSourceDb(completedCursor);
                        long downloadId = getDownloadId(completedCursor);
                        DownloadItem downloadItem = new DownloadItem();
                        downloadItem.sourceDb = sourceDb;
                        downloadItem.downloadId = downloadId;
                        selectedItems.add(downloadItem);
                    }
                }
            }
            else if(buttonView.isPressed())
            {
                selectedItems.clear();
            }

            // Delete controls are enabled exactly when at least one item is selected.
            if(selectedItems.size() == 0)
            {
                deleteText.setEnabled(false);
                deleteIcon.setEnabled(false);
            }
            else
            {
                deleteText.setEnabled(true);
                deleteIcon.setEnabled(true);
            }

            ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.load_checkbox_all:
                {
                    // This toggles the checked state. Unchecking from here clears the selection
                    // first, because the listener clears it only on a press.
                    boolean checked = !selectAllCheckBox.isChecked();
                    if (!checked) {
                        selectedItems.clear();
                    }
                    selectAllCheckBox.setChecked(checked);
                    break;
                }
                // Acts as the delete button: the confirmation is shown only when the selection is
                // non-empty.
                case R.id.load_deselect_all:
                {
                    if (selectedItems.size() != 0) {
                        showDeleteConfirmDialog();
                    }
                    
                    break;
                }
            }
        }
    };

    /**
     * Passed to the adapter first; it reads and writes the same selectedItems set as
     * selectionListener2.
     */
    private DownloadAdapter.SelectionCallback selectionListener = new DownloadAdapter.SelectionCallback() {
        @Override
        public boolean isSelected(DownloadItem downloadItem) {
            return selectedItems.contains(downloadItem);
        }

        @Override
        public void onSelectedChanged(DownloadItem downloadItem, boolean selected) {
            // After each single-row change, updateSelectionState keeps the select-all checkbox and
            // delete controls in step.
            if (selected) {
                selectedItems.add(downloadItem);
            } else {
                selectedItems.remove(downloadItem);
            }
            updateSelectionState();
        }
    };

    /**
     * Same behaviour as selectionListener, passed to the adapter as a second callback.
     */
    private DownloadAdapter.SelectionCallback selectionListener2 = new DownloadAdapter.SelectionCallback() {
        @Override
        public boolean isSelected(DownloadItem downloadItem) {
            return selectedItems.contains(downloadItem);
        }

        @Override
        public void onSelectedChanged(DownloadItem downloadItem, boolean selected) {
            if (selected) {
                selectedItems.add(downloadItem);
            } else {
                selectedItems.remove(downloadItem);
            }
            updateSelectionState();
        }
    };

    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener()
    {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                    int childPosition, long id)
        {
            // get current menu status
            boolean isHidden = selectionMenu.getVisibility() == View.GONE;

            // Opens files only for group 1, whose rows come from completedCursor, only outside
            // edit mode, and at most once per second.
            if (groupPosition == 1 && isHidden && isClickAllowed()) {
                if (completedCursor == null)
                {
                    return false;
                }
                // Child position maps straight to the cursor row, since the adapter received this
                // cursor for that group.
                completedCursor.moveToPosition(childPosition);
                openDownloadedFile(completedCursor);
            }

            // Always returns false, so the click is not reported as consumed.
            return false;
        }
    };

    private interface DeleteCallback {
        void delete();
    }
    
    /**
     * Runs the callback off the UI thread so the deletions do not block the screen; the callback
     * itself posts any UI work back.
     */
    private class DeleteThread extends Thread {
        
        private DeleteCallback callback;
        
        public DeleteThread(DeleteCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            super.run();

            if (callback != null) {
                callback.delete();
            }
        }
    }

    /**
     * Accepts a tap only if more than 1000 ms passed since the last accepted one. Example:
     * accepted at t, rejected at t+500, accepted at t+1200. Rejected taps do not move
     * lastClickTime.
     */
    private boolean isClickAllowed()
    {
        // Fast click avoided
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime > 1000)
        {
            lastClickTime = currentTime;
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Syncs the select-all checkbox and delete controls with selectedItems. Example: with 2
     * pending and 3 completed rows, selecting the fifth item checks the box.
     */
    private void updateSelectionState() {

        if (pendingCursor == null || completedCursor == null) {
            return;
        }

        int totalItems = pendingCursor.getCount() + completedCursor.getCount();
        if (selectedItems.size() == totalItems) {
            if (!selectAllCheckBox.isChecked()) {
                // This triggers checkedChangeListener, which rebuilds the set with the same rows.
                selectAllCheckBox.setChecked(true);
            }
        } else {
            if (selectAllCheckBox.isChecked()) {
                // The listener sees an unpressed uncheck here and keeps the remaining selection.
                selectAllCheckBox.setChecked(false);
            }

        }
        if (selectedItems.size() == 0) {
            deleteText.setEnabled(false);
            deleteIcon.setEnabled(false);
        } else {
            deleteText.setEnabled(true);
            deleteIcon.setEnabled(true);
        }

    }

    /**
     * Builds a JSON payload from the bean and reports it as a click event. A null bean sends an
     * empty object, and any exception is only printed.
     */
    private void reportDownloadAdStat(NewDownloadAdStatReportBean download)
    {
        try
        {
            JSONObject object = new JSONObject();
            if(download != null)
            {
                object.put("uniqid", download.getUniqid());
                object.put("slotId", download.getSlotId());
                object.put("adId", download.getAdId());
                object.put("adPageType", download.getAdPageType());
                object.put("source", download.getSource());
                object.put("adConductType", download.getAdConductType());
                object.put("isBtn", download.isBtn() ? 1 : 0);
                object.put("downloader_type", ReaderSettings.getInstance().getAdDownloaderConf());
                object.put("creative_type", download.getCreativeType());
                object.put("render_type", download.getRenderType());
                object.put("qid", download.getQid());
                object.put("sid", download.getSid());
            }
            StatManager.getInstance().reportClick(getExtSourceId(), getPageCode(), "wkr12401", "wkr1240101", -1, query(),
                    System.currentTimeMillis(), -1, object);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Loads visible rows whose status is neither 200 nor 500. If any exist, it also starts
     * DownloadService.
     */
    private void initPendingCursor()
    {
        Cursor pendingCursor = null;
        try
        {
            pendingCursor = context.getContentResolver().query(DownloadsContract.CONTENT_URI, null,
                    "dc_status!='200' AND dc_status!='500' AND is_visible_in_downloads_ui!='0'",
                    null, null);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // Failures starting the service are ignored so that the list can still be shown.
        try
        {
            // The service starts only when unfinished rows exist and SERVICE_ACTION is not empty.
            // API 26 and above require startForegroundService.
            if (pendingCursor != null && pendingCursor.getCount() > 0
                    && StringUtil.isNotEmpty(DownloadConstants.SERVICE_ACTION))
            {
                if (Build.VERSION.SDK_INT >= 26)
                {
                    context.startForegroundService(new Intent(context, DownloadService.class));
                } else
                {
                    context.startService(new Intent(context, DownloadService.class));
                }
            }
        } catch (Exception e)
        {
        }

        if (pendingCursor != null)
        {
            // Wrapped in a single-element MergeCursor, which the adapter and onDestroy use in
            // place of the raw cursor.
            this.pendingCursor = new MergeCursor(new Cursor[]{pendingCursor});
        }
    }

    /**
     * Loads visible rows with status 200; the field stays null if the query throws.
     */
    private void initCompletedCursor()
    {
        Cursor completedCursor = null;
        try
        {
            completedCursor = context.getContentResolver().query(DownloadsContract.CONTENT_URI, null,
                    "dc_status='200' AND is_visible_in_downloads_ui!='0'",
                    null, null);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        if (completedCursor != null)
        {
            this.completedCursor = new MergeCursor(new Cursor[]{completedCursor});
        }
    }

    /**
     * Returns -1 when reading the _id column throws IllegalStateException. openDownloadedFile
     * treats -1 as "do nothing".
     */
    private long getDownloadId(Cursor cursor)
    {
        long id = -1;
        try
        {
            id = cursor.getLong(cursor.getColumnIndex("_id"));
        } catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Returns 0 when the source_db column cannot be read.
     */
    private int getSourceDb(Cursor cursor)
    {
        int sourceDb = 0;
        try
        {
            sourceDb = cursor.getInt(cursor.getColumnIndex("source_db"));
        } catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        return sourceDb;
    }

    /**
     * Reads the local path from the _data column. A missing file drops the download record, an APK
     * path goes to ad reporting and DownloadCleaner, and any other file opens with ACTION_VIEW.
     * Every exception is caught and printed.
     */
    private void openDownloadedFile(Cursor cursor)
    {
        try
        {
            long downloadId = getDownloadId(cursor);
            String localUri = cursor.getString(cursor.getColumnIndex("_data"));
            Uri path = Uri.fromFile(new File(localUri));
            path = Uri.parse(path.toString());

            if (path == null || path.getPath() == null || downloadId == -1)
            {
                return;
            }

            File tempFile = new File(path.getPath());
            // A missing file shows a toast and deletes the download, so the row disappears instead
            // of failing again.
            if (!tempFile.exists())
            {
                ToastUtil.show(context.getString(R.string.download_apk_file_notfound));
                downloadManager.deleteDownload(downloadId);
            } else
            {
                // Matches any absolute path ending in the letters apk. No view intent is started
                // in this branch.
                if (tempFile.getAbsolutePath().endsWith("apk"))
                {
                    // report down load ad stat
                    AdDownloadInfo info = AdDownloadManager.getInstance().getDownloadInfo(downloadId);
                    // Without ad info nothing is reported, but the status update and cleanup below
                    // still run. An info object with an empty or null list sends one report with
                    // an empty payload.
                    if (info != null)
                    {
                        List<NewDownloadAdStatReportBean> list = info.getStatReportBeans();
                        if (list != null && !list.isEmpty())
                        {
                            for (NewDownloadAdStatReportBean each : list)
                            {
                                reportDownloadAdStat(each);
                            }
                        }
                        else
                        {
                            reportDownloadAdStat(null);
                        }
                    }

                    AdDownloadManager.getInstance().updateStatus(downloadId, 3);
                    DownloadCleaner.getInstance(WKRApplication.getInstance()).process(downloadId);
                    
                } else
                {
                    // Uses the row's mimetype column. FLAG_GRANT_READ_URI_PERMISSION lets the
                    // receiving app read the file.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(path, cursor.getString(cursor.getColumnIndex("mimetype")));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(intent);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Cancel does nothing. OK shows the loading dialog and deletes every selected item on a
     * DeleteThread.
     */
    private void showDeleteConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.download_dialog_warm_prompt);
        View downView = LayoutInflater.from(context).inflate(R.layout.dm_down_dialog_message, null);
        builder.setView(downView);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                showLoadingDialog(null);
                new DeleteThread(new DeleteCallback() {
                    @Override
                    public void delete() {
                        // Each item's download is deleted, its record removed and a delete event
                        // reported before iter.remove drops it from the set, leaving selectedItems
                        // empty at the end.
                        Iterator<DownloadItem> iter = selectedItems.iterator();
                        while (iter.hasNext()) {
                            DownloadItem downloadItem = iter.next();
                            long downloadId = downloadItem.downloadId;
                            downloadManager.deleteDownload(downloadId);
                            DownloadRecordManager.getInstance().remove(downloadId);
                            //report operate delete
                            DownloadEventStat.report("download_funid_04", DownloadEventStat
                                    .buildExtra(downloadId));
                            iter.remove();
                        }
                        // Views can only be touched on the UI thread, so the refresh is posted
                        // there after the loop finishes.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshAfterDelete();
                            }

                        });
                    }

                    // Returns the screen to normal mode: the edit text is restored, the footer
                    // hidden and adapter edit mode turned off. isEditing becomes true so the next
                    // edit tap enters edit mode again.
                    public void refreshAfterDelete() {
                        dismissLoadingDialog();
                        isEditing = true;
                        editButton.setText(R.string.download_manager_edit);
                        supportInvalidateOptionsMenu();
                        selectionMenu.setVisibility(View.GONE);
                        downloadAdapter.setEditMode(false);
                        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                    }
                }).start();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }
    
    /**
     * Skipped while the activity is finishing; does nothing if the dialog was never created.
     */
    private void dismissLoadingDialog() {
        if (isFinishing()) {
            return;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Creates the dialog lazily on first use. Null or empty text shows the dialog's default
     * loading message.
     */
    private void showLoadingDialog(String loadingText) {
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
        }

        if (TextUtils.isEmpty(loadingText)) {
            progressDialog.showLoading();
        } else {
            progressDialog.showLoading(loadingText);
        }
    }

    /**
     * Passing true hides the footer and leaves edit mode; false shows the footer and enters edit
     * mode. Each change plays its animation and refreshes the list.
     */
    private void setFooterVisible(boolean isVisible) {
        if (isVisible) {
            selectionMenu.setVisibility(View.GONE);
            selectionMenu.startAnimation(AnimationUtils.loadAnimation(context, R.anim.dm_footer_disappear));
            downloadAdapter.setEditMode(false);
        } else {
            selectionMenu.setVisibility(View.VISIBLE);
            selectionMenu.startAnimation(AnimationUtils.loadAnimation(context, R.anim.dm_footer_appear));
            downloadAdapter.setEditMode(true);
        }
        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();

        
    }

    private void initData()
    {
        setSupportActionBar(toolbar);
        setTitle("下载管理");

        downloadManager = new DownloadManager(context);
        // Both cursors must be loaded before the adapter is built, because the adapter receives
        // them as constructor arguments.
        initPendingCursor();
        initCompletedCursor();

        View headerView = getLayoutInflater().inflate(R.layout.dm_down_list_group, listView, false);
        listView.setHeaderView(headerView);
        downloadAdapter = new DownloadAdapter(context,
                pendingCursor, completedCursor, listView, downloadManager, selectionListener, selectionListener2);
        listView.setAdapter(downloadAdapter);
        listView.setOnChildClickListener(childClickListener);
        // Both groups start expanded.
        listView.expandGroup(0);
        listView.expandGroup(1);
    }

    private void initView() {
        setContentView(R.layout.activity_download_manager);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        editButton = (TextView) findViewById(R.id.tv_edit);
        selectionMenu = (ViewGroup) findViewById(R.id.load_selection_menu);
        selectAllCheckBox = (AppCompatCheckBox) findViewById(R.id.load_checkbox_select);
        deselectAllView = findViewById(R.id.load_deselect_all);
        selectAllView = findViewById(R.id.load_checkbox_all);
        deleteIcon = (ImageView) findViewById(R.id.iv_delete);
        deleteText = (TextView) findViewById(R.id.tv_delete);
        listView = (WkListView) findViewById(R.id.explistview);

        selectAllView.setOnClickListener(clickListener);
        selectAllCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        deselectAllView.setOnClickListener(clickListener);

        // Delete starts disabled because nothing is selected yet.
        deleteText.setEnabled(false);
        deleteIcon.setEnabled(false);
        editButton.setOnClickListener(this);
    }

    @Override
    protected String getPageCode()
    {
        return "wkr124";
    }

    @Override
    protected void initContent() {
        // initView must run before initData, which uses toolbar and listView.
        initStatusBar();
        initView();
        initData();

    }

    /**
     * 切换编辑模式
     */
    public void toggleEditMode() {
        //有下载任务时可以进入编辑模式
        if (pendingCursor == null || completedCursor == null) {
            return;
        }
        
        if (pendingCursor.getCount() == 0 && completedCursor.getCount() == 0) {
            return;
        }
        
        // Example: starting from true, the first tap sets false, shows cancel and calls
        // setFooterVisible(false), which shows the footer.
        if (isEditing) {
            isEditing = false;
            editButton.setText(R.string.download_manager_cancel);
        } else {
            isEditing = true;
            editButton.setText(R.string.download_manager_edit);
        }
        setFooterVisible(isEditing);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_edit) {
            toggleEditMode();
        }
    }

    /**
     * Identifies a download by sourceDb plus downloadId, so the same id from different sources
     * counts as two items.
     */
    public static class DownloadItem {
        public long downloadId;
        public int sourceDb;

        @Override
        public boolean equals(Object o) {
            if (o instanceof DownloadItem) {
                DownloadItem another = (DownloadItem) o;
                return another.sourceDb == sourceDb && another.downloadId == downloadId;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Hashes only sourceDb; items equal under equals always share it.
            return sourceDb;
        }

        @Override
        public String toString() {
            return "DownloadItem{" +
                    "downloadId=" + downloadId +
                    ", sourceDb=" + sourceDb +
                    '}';
        }
    }

    /**
     * Releases the adapter before closing the cursors it was given.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downloadAdapter != null) {
            downloadAdapter.release();
        }
        if (pendingCursor != null) {
            pendingCursor.close();
        }
        if (completedCursor != null) {
            completedCursor.close();
        }
    }

    @Override
    protected boolean isStatEnabled() {
        return false;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }
}
