/*
 * Keeps its own copy of the font nodes and binds each to a row with a name or cover and one action
 * button. The button's text and its tap both follow the font's download status, and the tap is
 * handed to the OnFontClickListener by status. updateProgress and updateStatus find a node by font
 * id, change it and redraw only that row. A row counts as in use when its id equals the reading
 * style id in ReaderSettings.
 */
package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.bean.ReadFontNodeWraper;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.database.model.FontInfoModel;
import com.zennora.reader.glide.GlideUtils;
import com.zennora.reader.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The font list of the reading page: each font's name (or cover picture) and a button that
 * downloads, pauses or resumes it, or selects it once it is downloaded; the font in use is
 * marked. The taps go to the {@link OnFontClickListener}.
 */
public class FontListAdapter extends RecyclerView.Adapter<FontListAdapter.FontHolder> {
    private final Context context;
    /**
     * Copied into in setData, so later changes to the caller's list do not reach the adapter.
     */
    private final List<ReadFontNodeWraper> nodes = new ArrayList<>();
    private OnFontClickListener listener;

    public FontListAdapter(Context context) {
        this.context = context;
    }

    public void setOnFontClickListener(OnFontClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<ReadFontNodeWraper> data) {
        nodes.clear();
        // A null list leaves the adapter empty.
        if (data != null) {
            nodes.addAll(data);
        }
        notifyDataSetChanged();
    }

    /** The font's download reached offset of total bytes. */
    public void updateProgress(FontInfoModel font, long offset, long total) {
        // A font not in the list, for example after setData replaced it, is ignored.
        int index = indexOf(font);
        if (index >= 0) {
            nodes.get(index).setProgress(offset, total);
            notifyItemChanged(index);
        }
    }

    /** The font's download state changed. */
    public void updateStatus(FontInfoModel font) {
        int index = indexOf(font);
        if (index >= 0) {
            // Only the status is copied into the adapter's own font object, which is the one the
            // row and its click handler read.
            nodes.get(index).getFont().setDownload_status(font.getDownload_status());
            notifyItemChanged(index);
        }
    }

    private int indexOf(FontInfoModel font) {
        for (int i = 0; i < nodes.size(); i++) {
            // Fonts are matched by id, not by object identity, so a separate model instance for
            // the same font still finds its row.
            if (nodes.get(i).getFont().getId() == font.getId()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public FontHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FontHolder(LayoutInflater.from(context).inflate(R.layout.item_read_font, parent, false));
    }

    @Override
    public void onBindViewHolder(FontHolder holder, int position) {
        final ReadFontNodeWraper node = nodes.get(position);
        final FontInfoModel font = node.getFont();
        // Id -1 is the built-in default entry and shows a fixed label instead of a file name or
        // cover.
        if (font.getId() == -1) {
            holder.name.setVisibility(View.VISIBLE);
            holder.cover.setVisibility(View.GONE);
            holder.name.setText(R.string.system_font_default);
        } else if (StringUtil.isEmpty(font.getCover())) {
            holder.name.setVisibility(View.VISIBLE);
            holder.cover.setVisibility(View.GONE);
            holder.name.setText(font.getDownload_filename());
        } else {
            holder.name.setVisibility(View.GONE);
            holder.cover.setVisibility(View.VISIBLE);
            GlideUtils.loadImgFromUrl(context, font.getCover(), holder.cover);
        }
        boolean inUse = ReaderSettings.getInstance().getReadFontStyleId() == font.getId();
        switch (font.getDownload_status()) {
            case FontInfoModel.STATUS_DOWNLOADING:
                long total = node.getTotal();
                // With an unknown total the label stays generic; otherwise it is integer percent,
                // e.g. 512 downloaded of 2048 gives 25%.
                holder.action.setText(total > 0 ? node.getDownloaded() * 100 / total + "%" : "下载中");
                break;
            case FontInfoModel.STATUS_PAUSED:
                holder.action.setText("继续");
                break;
            case FontInfoModel.STATUS_DONE:
                holder.action.setText(inUse ? "使用中" : "使用");
                break;
            default:
                holder.action.setText("下载");
                break;
        }
        // The selected state marks the font in use, whatever its download status.
        holder.action.setSelected(inUse);
        holder.action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                // The status is read again at tap time, so a tap after updateStatus acts on the
                // current status even if the row has not been redrawn yet.
                switch (font.getDownload_status()) {
                    case FontInfoModel.STATUS_DOWNLOADING:
                        listener.onPauseClick(node, font);
                        break;
                    case FontInfoModel.STATUS_PAUSED:
                        listener.onContinueClick(node, font);
                        break;
                    case FontInfoModel.STATUS_DONE:
                        listener.onFontSelect(node, font);
                        break;
                    default:
                        listener.onDownloadClick(node, font);
                        break;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return nodes.size();
    }

    static class FontHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView cover;
        final TextView action;

        FontHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.font_name);
            cover = itemView.findViewById(R.id.font_cover);
            action = itemView.findViewById(R.id.font_action);
        }
    }

    public interface OnFontClickListener {
        void onDownloadClick(ReadFontNodeWraper data, FontInfoModel model);

        void onPauseClick(ReadFontNodeWraper data, FontInfoModel model);

        void onContinueClick(ReadFontNodeWraper data, FontInfoModel model);

        void onFontSelect(ReadFontNodeWraper data, FontInfoModel model);
    }
}
