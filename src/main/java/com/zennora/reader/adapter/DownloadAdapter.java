/*
 * Shows the download list from two cursors, pending and finished, that the caller owns and passes
 * in. A content observer registered in the constructor re-runs both queries and redraws the list
 * whenever anything under the downloads URI changes, until release() unregisters it. Each row view
 * is filled by moving the group's cursor to the child's row and reading its columns. Pause and
 * resume taps go to the DownloadManager. Selection state lives outside the adapter in one
 * SelectionCallback per group, which the adapter only asks and informs.
 */
package com.zennora.reader.adapter;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.activity.DownloadManagerActivity;
import com.zennora.reader.download.DownloadManager;
import com.zennora.reader.download.DownloadsContract;
import com.zennora.reader.view.WkListView;

/**
 * Group 0: the pending downloads, group 1: the finished ones, one row each with its title and
 * state; a pending row's button pauses or resumes it; in edit mode a check box selects the row.
 * The rows are read again whenever the downloads change.
 */
public class DownloadAdapter extends BaseExpandableListAdapter {

    /**
     * Kept by the page rather than the adapter, so a selection survives row recycling and the
     * observer's re-reads.
     */
    public interface SelectionCallback {
        boolean isSelected(DownloadManagerActivity.DownloadItem downloadItem);

        void onSelectedChanged(DownloadManagerActivity.DownloadItem downloadItem, boolean selected);
    }

    private final Context context;
    /**
     * Index 0 is the pending cursor and index 1 the finished one, matching the group positions;
     * either may be null.
     */
    private final Cursor[] cursors;
    private final DownloadManager downloadManager;
    /**
     * Indexed like cursors: the callback at a group's index answers for that group's rows.
     */
    private final SelectionCallback[] callbacks;
    private boolean editMode;

    public DownloadAdapter(Context context, Cursor pendingCursor, Cursor completedCursor, WkListView listView,
                           DownloadManager downloadManager, SelectionCallback pendingCallback,
                           SelectionCallback completedCallback) {
        this.context = context;
        this.cursors = new Cursor[]{pendingCursor, completedCursor};
        this.downloadManager = downloadManager;
        this.callbacks = new SelectionCallback[]{pendingCallback, completedCallback};
        // The observer field's initializer has already run when this line executes, so the
        // registered instance is the same one release() later unregisters.
        context.getContentResolver().registerContentObserver(DownloadsContract.CONTENT_URI, true, observer);
    }

    /**
     * Bound to the main looper so the re-query and notifyDataSetChanged run on the UI thread,
     * whichever thread reports the change.
     */
    private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            for (Cursor cursor : cursors) {
                if (cursor != null) {
                    cursor.requery();
                }
            }
            notifyDataSetChanged();
        }
    };

    /** Stops reading the rows again on changes; the page calls it when it is destroyed. */
    public void release() {
        context.getContentResolver().unregisterContentObserver(observer);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public int getGroupCount() {
        return 2;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        Cursor cursor = cursors[groupPosition];
        // A null cursor makes its group empty rather than failing.
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return cursors[groupPosition];
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Cursor cursor = cursors[groupPosition];
        // Repositions the group's shared cursor, so every column read after this call refers to
        // this child's row until the next getChild.
        cursor.moveToPosition(childPosition);
        return cursor;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        Cursor cursor = (Cursor) getChild(groupPosition, childPosition);
        // The row's _id is the id, which is why hasStableIds can return true across re-queries.
        return cursor.getLong(cursor.getColumnIndex("_id"));
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.dm_down_list_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_group_title)).setText(groupPosition == 0
                ? R.string.download_manager_pending : R.string.download_manager_completed);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.dm_down_list_item, parent, false);
        }
        // The cursor is moved here, and all reads below follow this call.
        Cursor cursor = (Cursor) getChild(groupPosition, childPosition);
        final DownloadManagerActivity.DownloadItem item = new DownloadManagerActivity.DownloadItem();
        item.downloadId = cursor.getLong(cursor.getColumnIndex("_id"));
        item.sourceDb = cursor.getInt(cursor.getColumnIndex("source_db"));
        // The status column is read as a string and parsed, so it must hold a decimal integer;
        // Integer.parseInt throws otherwise.
        final int status = Integer.parseInt(cursor.getString(cursor.getColumnIndex("dc_status")));
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(cursor.getString(cursor.getColumnIndex("title")));
        ((TextView) convertView.findViewById(R.id.tv_state)).setText(stateText(status,
                cursor.getInt(cursor.getColumnIndex("progress"))));

        TextView action = convertView.findViewById(R.id.tv_action);
        // The button shows only on pending rows and only outside edit mode, where the check box
        // takes the row instead.
        action.setVisibility(groupPosition == 0 && !editMode ? View.VISIBLE : View.GONE);
        // Statuses 192 and 190 offer pause; every other status offers resume, matching the branch
        // in the click handler below.
        action.setText(status == 192 || status == 190 ? R.string.download_manager_pause : R.string.download_manager_resume);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status == 192 || status == 190) {
                    downloadManager.pauseDownload(item.downloadId);
                } else {
                    downloadManager.resumeDownload(item.downloadId);
                }
            }
        });

        final SelectionCallback callback = callbacks[groupPosition];
        CheckBox checkBox = convertView.findViewById(R.id.cb_select);
        // Clears any checked-change listener on a recycled box before setChecked, so restoring the
        // state cannot report a change.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        checkBox.setChecked(callback.isSelected(item));
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is a click listener, so by the time it runs the box has already
                // toggled and isChecked gives the new state.
                callback.onSelectedChanged(item, ((CheckBox) v).isChecked());
            }
        });
        return convertView;
    }

    /**
     * Statuses 192 and any unlisted status put the progress value into their text; the others show
     * fixed text.
     */
    private String stateText(int status, int progress) {
        switch (status) {
            case 200:
                return context.getString(R.string.download_manager_state_done);
            case 192:
                return context.getString(R.string.download_manager_state_running, progress);
            case 190:
                return context.getString(R.string.download_manager_state_waiting);
            case 490:
                return context.getString(R.string.download_manager_state_failed);
            default:
                return context.getString(R.string.download_manager_state_paused, progress);
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
