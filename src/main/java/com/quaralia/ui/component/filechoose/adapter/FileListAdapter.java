/*
 * Binds File rows to a RecyclerView. Folders are drawn with a child count and an arrow, plain
 * files with an icon, a size and a check mark. Selection state lives in the FileSelectManager
 * singleton rather than in the adapter, so binding reads it and each tap on a file row writes it.
 * Taps on file rows toggle selection and report through ItemCheckListener, while taps on folder
 * rows go to OnItemClickListener. The list is held by reference, so its owner changes it and then
 * calls notifyDataSetChanged.
 */
package com.quaralia.ui.component.filechoose.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.core.util.file.FileUtil;
import com.quaralia.ui.R;
import com.quaralia.ui.component.filechoose.presenter.FileSelectManager;
import com.quaralia.ui.widget.recycler.OnItemClickListener;

import java.io.File;
import java.util.List;

public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.FileViewHolder> {
    private Context context;
    /**
     * Held by reference, not copied; getItemCount and every bind read the caller's current
     * contents.
     */
    private List<File> files;
    private ItemCheckListener checkListener;
    private OnItemClickListener itemClickListener;

    // 接口 告回复选和取消
    public interface ItemCheckListener {
        public void onItemChecked(int position, boolean isSelected);
    }

    public FileListAdapter(Context context, List<File> data) {
        this.context = context;
        files = data;
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        File file = files.get(position);
        // The bound position is stored on the root view so that the click listener, created once
        // per holder, knows which file the row is showing.
        holder.rootLayout.setTag(position);
        int image = 0;
        String title = file.getName();
        String content;
        holder.titleText.setText(title);

        //文件与文件夹类型区分开
        if (file.isDirectory()) {
            image = R.mipmap.img_folder;
            holder.contentText.setVisibility(View.GONE);
            holder.dirSizeText.setVisibility(View.VISIBLE);
            // listFiles returns null for a folder that cannot be read, and that case is shown as 0
            // items.
            int num = file.listFiles() != null ? file.listFiles().length : 0;
            // Renders the count in coloured markup followed by the 项 suffix; a folder with 12
            // children shows a coloured 12 followed by 项.
            String numText = "<font color='#3c80e6' size='30'>" + num + "</font>项";
            holder.dirSizeText.setText(Html.fromHtml(numText));
            holder.checkImage.setVisibility(View.INVISIBLE);
            holder.arrowImage.setVisibility(View.VISIBLE);
        } else {
            //文件内容显示
            image = FileUtil.getFileIcon(context, file.getName());
            // FileUtil returns 0 when it has no icon for the name, and the row then falls back to
            // the default drawable.
            if(image == 0){
                image = R.drawable.img_default;
            }
            content = FileUtil.formatFileSize(file.length());
            holder.contentText.setVisibility(View.VISIBLE);
            holder.contentText.setText(content);
            holder.dirSizeText.setVisibility(View.GONE);
            holder.arrowImage.setVisibility(View.GONE);
            holder.checkImage.setVisibility(View.VISIBLE);
            // The check state is read from the shared manager on every bind, so recycled rows
            // still show the right state.
            if (FileSelectManager.getInstance().isSelected(file)) {
                holder.checkImage.setImageResource(R.mipmap.img_checked_btn);
            } else {
                holder.checkImage.setImageResource(R.mipmap.img_unchecked_btn);
            }

        }
        holder.headImage.setImageResource(image);

        // The last row swaps the ordinary divider for lastLineView; with 5 files, only position 4
        // does so.
        if (position == getItemCount() - 1) {
            holder.lineView.setVisibility(View.GONE);
            holder.lastLineView.setVisibility(View.VISIBLE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
            holder.lastLineView.setVisibility(View.GONE);
        }
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.frm_filechoose_app_adapter, parent, false);

        final FileViewHolder holder = new FileViewHolder(view);
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position stored during binding, which stays valid as long as the row
                // has been bound since the last list change.
                int position = (int) v.getTag();
                if (!files.get(position).isDirectory()) {
                    // true means the file has just been selected and false that it has been
                    // deselected; the value is passed on to the check listener.
                    Boolean flag = true;
                    if (FileSelectManager.getInstance().isSelected(files.get(position))) {
                        holder.checkImage.setImageResource(R.mipmap.img_unchecked_btn);
                        FileSelectManager.getInstance().removeFile(files.get(position));
                        flag = false;
                    } else {
                        holder.checkImage.setImageResource(R.mipmap.img_checked_btn);
                        // For any select type other than 1, selecting a file first empties the
                        // selection and redraws all rows, so at most one file stays selected; with
                        // type 1, selections accumulate.
                        if (FileSelectManager.getInstance().getSelectType() != 1) {
                            FileSelectManager.getInstance().clear();
                            notifyDataSetChanged();
                        }
                        FileSelectManager.getInstance().addFile(files.get(position));
                    }
                    if (checkListener != null) {
                        checkListener.onItemChecked(position, flag);
                    }
                } else {
                    // Folder rows cannot be selected; they pass the root view and the position on
                    // for navigation.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(FileListAdapter.this, holder.rootLayout, position);
                    }

                }
            }
        });
        return holder;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public void setCheckListener(ItemCheckListener listener) {
        this.checkListener = listener;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }


    /**
     * Caches the row's subviews, found by id in frm_filechoose_app_adapter.
     */
    class FileViewHolder extends RecyclerView.ViewHolder {
        LinearLayout lineView;
        LinearLayout lastLineView;
        RelativeLayout rootLayout;
        ImageView headImage;
        TextView titleText;
        TextView contentText;
        TextView dirSizeText;
        ImageView arrowImage;
        ImageView checkImage;

        FileViewHolder(View view) {
            super(view);
            lineView = (LinearLayout) view.findViewById(R.id.ll_line);
            lastLineView = (LinearLayout) view.findViewById(R.id.ll_lastline);
            rootLayout = (RelativeLayout) view.findViewById(R.id.rl_root);
            headImage = (ImageView) view.findViewById(R.id.iv_head);
            checkImage = (ImageView) view.findViewById(R.id.iv_check);
            titleText = (TextView) view.findViewById(R.id.tv_title);
            contentText = (TextView) view.findViewById(R.id.tv_content);
            arrowImage = (ImageView) view.findViewById(R.id.iv_arrow);
            dirSizeText = (TextView) view.findViewById(R.id.tv_dir_size);
        }
    }

}
