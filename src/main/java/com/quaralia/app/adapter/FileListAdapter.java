/*
 * Keeps the ticked files in its own selected list, apart from the files list it was given, and
 * sends every tick change through sendCount, so the count handler can keep a running total from
 * the deltas alone. setEditMode switches the rows between tick mode and normal mode, and each mode
 * change or select-all change is followed by a full rebind. In normal mode taps and long presses
 * go to the listeners; in edit mode taps toggle ticks and long presses are not consumed.
 */
package com.quaralia.app.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.core.util.file.FileUtil;
import com.quaralia.ui.widget.recycler.OnItemClickListener;
import com.quaralia.ui.widget.recycler.OnItemLongClickListener;
import com.quaralia.workplatform.wssb.ykb.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One tab of My files: file rows with icon, name, size and date. In edit mode each row has a
 * check mark; every tick or untick sends the change (+1/-1) as arg1 to the count handler.
 */
public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.FileHolder> {

    private final Context context;
    /**
     * Held by reference; whatever the caller changes in this list shows up in the rows and in
     * getSelectedFiles.
     */
    private final List<File> files;
    private final Handler countHandler;
    /**
     * Lookups here use File.equals, which compares paths, so a different File object for the same
     * path still matches a tick.
     */
    private final List<File> selected = new ArrayList<>();
    private boolean editMode;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    public FileListAdapter(Context context, Handler countHandler, List<File> files) {
        this.context = context;
        this.files = files;
        this.countHandler = countHandler;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        longClickListener = listener;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (!editMode) {
            // Ticks are dropped here without any message to countHandler, so whoever keeps the
            // running count must reset it when leaving edit mode.
            selected.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Rows can be ticked only in edit mode.
     */
    public boolean isSelectable() {
        return editMode;
    }

    public boolean isAllSelected() {
        // False for an empty list, so "all selected" never holds when there is nothing to select.
        return !files.isEmpty() && selected.size() == files.size();
    }

    /**
     * Ticks or unticks every row and reports the change of the count.
     */
    public void setAllSelected(boolean all) {
        // The count before the change lets only the net difference be sent: with 2 of 5 ticked,
        // selecting all sends +3, and unselecting all from there sends -5.
        int before = selected.size();
        selected.clear();
        if (all) {
            // Clearing first keeps each file in selected only once.
            selected.addAll(files);
        }
        sendCount(selected.size() - before);
        notifyDataSetChanged();
    }

    public List<File> getSelectedFiles() {
        // Files deleted or rescanned away since they were ticked are dropped.
        selected.retainAll(files);
        // A copy is returned, so the caller can iterate or delete files without changing the tick
        // list.
        return new ArrayList<>(selected);
    }

    private void sendCount(int change) {
        // A zero change sends nothing, so selecting all on a fully ticked list posts no message; a
        // null handler is allowed.
        if (change != 0 && countHandler != null) {
            Message message = countHandler.obtainMessage();
            message.arg1 = change;
            countHandler.sendMessage(message);
        }
    }

    @Override
    public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileHolder(LayoutInflater.from(context).inflate(R.layout.wpl_file_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(final FileHolder holder, int position) {
        File file = files.get(position);
        int icon = FileUtil.getFileIcon(context, file.getName());
        // An icon id of 0 means FileUtil found no icon for the name, and the default drawable is
        // used instead.
        holder.ivIcon.setImageResource(icon == 0 ? R.drawable.img_default : icon);
        holder.tvName.setText(file.getName());
        // The info line is the formatted size, two spaces, then the last-modified time as
        // yyyy-MM-dd HH:mm in the device's time zone.
        holder.tvInfo.setText(FileUtil.formatFileSize(file.length()) + "  "
                + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(file.lastModified())));
        holder.ivCheck.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // The tick image is set on every bind, even while it is hidden, so a recycled holder never
        // keeps the previous file's state.
        holder.ivCheck.setImageResource(selected.contains(file) ? R.mipmap.img_checked_btn : R.mipmap.img_unchecked_btn);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getAdapterPosition();
                // -1 means the row is being removed or the data is changing, and the tap is then
                // dropped.
                if (index < 0) {
                    return;
                }
                if (editMode) {
                    File clicked = files.get(index);
                    // remove returns true only if the file was ticked, so one call both tests and
                    // unticks, and each tap sends exactly +1 or -1.
                    if (selected.remove(clicked)) {
                        sendCount(-1);
                    } else {
                        selected.add(clicked);
                        sendCount(1);
                    }
                    // Only this row is rebound, to redraw its check mark.
                    notifyItemChanged(index);
                } else if (clickListener != null) {
                    clickListener.onItemClick(FileListAdapter.this, v, index);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int index = holder.getAdapterPosition();
                // In edit mode the press is left unconsumed, so on release it acts as an ordinary
                // tap and toggles the tick.
                if (editMode || index < 0 || longClickListener == null) {
                    return false;
                }
                longClickListener.onItemLongClick(FileListAdapter.this, v, index);
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    static class FileHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        ImageView ivCheck;
        TextView tvName;
        TextView tvInfo;

        FileHolder(View view) {
            super(view);
            ivIcon = view.findViewById(R.id.iv_file_icon);
            ivCheck = view.findViewById(R.id.iv_file_check);
            tvName = view.findViewById(R.id.tv_file_name);
            tvInfo = view.findViewById(R.id.tv_file_info);
        }
    }
}
