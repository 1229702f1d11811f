/*
 * Browses directories as a plain file picker. loadItems turns a directory into row maps keyed
 * 'type' ('dir', 'back' or 'file'), 'path', 'name' and, for non-file rows, 'icon'. The inner
 * FileListAdapter reads the items field directly, so reassigning it and calling
 * notifyDataSetChanged redraws the list. pathStack records entered directories for goBack. Picking
 * a file sends its path through ChooseResultHelper and finishes, and for framework fragments the
 * static start methods try the system chooser first.
 */
package com.quaralia.ui.component.filechoose;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.core.device.PermissionUtil;
import com.quaralia.core.util.file.FileListUtil;
import com.quaralia.core.util.file.FileUtil;
import com.quaralia.core.permission.PermissionRequestQueue;
import com.quaralia.core.util.common.ChooseResultHelper;
import com.quaralia.core.util.reflect.ResManager;
import com.quaralia.ui.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.dialog.AlertDialogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileChooseActivity extends FrmBaseActivity
{
    
    /**
     * Current rows; replaced as a whole on each navigation, never edited in place.
     */
    private List<Map<String, Object>> items;
    
    private FileListAdapter adapter;
    
    /**
     * Top directory: the 'rootPath' extra, or external storage when that is empty.
     */
    private String rootPath;
    
    /**
     * Directories entered below the root, the last one current; empty while at the root.
     */
    private ArrayList<String> pathStack;
    
    private ListView listView;
    
    /**
     * An empty path yields one row for the storage root. Any other path yields a 'back' row first,
     * labelled with the current directory's name (or the storage label at the root), then one row
     * per directory and file in FileListUtil order. File rows get no 'icon', so the adapter picks
     * one from the file name.
     */
    private List<Map<String, Object>> loadItems(String path) {
        
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        List<File> files = FileListUtil.getFileList(path);
        if (path.equals("")) {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("type", "dir");
            data.put("path", rootPath);
            data.put("name", getString(R.string.file_sdcard));
            data.put("icon", R.mipmap.img_fc_sdcard);
            items.add(data);
        }
        else {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("type", "back");
            data.put("path", "");
            data.put("name", path.equals(rootPath) ? getString(R.string.file_sdcard) : new File(path).getName());
            data.put("icon", R.mipmap.img_fc_back);
            items.add(data);
            for (File f : files)
            {
                if (f.isDirectory()) {
                    data = new HashMap<String, Object>();
                    data.put("type", "dir");
                    data.put("path", f.getAbsolutePath());
                    data.put("name", f.getName());
                    data.put("icon", R.mipmap.img_folder);
                    items.add(data);
                }
                else {
                    data = new HashMap<String, Object>();
                    data.put("type", "file");
                    data.put("path", f.getAbsolutePath());
                    data.put("name", f.getName());
                    items.add(data);
                }
            }
        }
        return items;
    }
    
    /**
     * Tries the system chooser first; if no activity can handle it, falls back to this browser
     * under the same request code.
     */
    public static void startWithFragment(Fragment fragment, int requestCode) {
        try {
            fragment.startActivityForResult(FileUtil.getSystemChooserIntent(fragment.getActivity()), requestCode);
        }
        catch (ActivityNotFoundException e) {
            fragment.startActivityForResult(new Intent(fragment.getActivity(), FileChooseActivity.class),
                    requestCode);
        }
    }
    
    /**
     * Always opens this browser, with no system chooser attempt.
     */
    public static void startWithSupportFragment(android.support.v4.app.Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), FileChooseActivity.class), requestCode);
    }
    
    /**
     * Dispatches on the fragment type; any other object starts nothing.
     */
    public static void start(Object fragment, int requestCode) {
        if (fragment instanceof Fragment) {
            startWithFragment((Fragment) fragment, requestCode);
        }
        else if (fragment instanceof android.support.v4.app.Fragment) {
            startWithSupportFragment((android.support.v4.app.Fragment) fragment, requestCode);
        }
    }
    
    /**
     * Runs only after the layout is set, since it looks up the list view; onCreate calls it only
     * once storage permission is granted.
     */
    public void initView() {
        
        pathStack = new ArrayList<String>();
        rootPath = getIntent().getStringExtra("rootPath");
        if (TextUtils.isEmpty(rootPath)) {
            rootPath = Environment.getExternalStorageDirectory().getPath();
        }
        // Also catches an empty storage path: the list stays empty and a toast says there is no
        // card.
        if (!TextUtils.isEmpty(rootPath)) {
            items = loadItems(rootPath);
        }
        else {
            items = new ArrayList<Map<String, Object>>();
            toast(getString(R.string.file_no_sdcard));
        }
        
        // The list view id is looked up by name through ResManager.
        listView = (ListView) findViewById(ResManager.getIdInt("lv"));
        adapter = new FileListAdapter(this);
        listView.setAdapter(adapter);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any exception while handling a click closes the activity.
                try
                {
                    // Entering a directory pushes it on pathStack before loading, so goBack can
                    // step out of it.
                    if (items.get(position).get("type").equals("dir")) {
                        String path = items.get(position).get("path").toString();
                        pathStack.add(path);
                        items = loadItems(path);
                        adapter.notifyDataSetChanged();
                    }
                    else if (items.get(position).get("type").equals("back")) {
                        goBack();
                    }
                    else {
                        String path = items.get(position).get("path").toString();
                        // A file row ends the picker: its absolute path goes to ChooseResultHelper
                        // for the calling page.
                        ChooseResultHelper.sendResult(pageControl.getActivity(), path);
                        finish();
                    }
                }
                catch (Exception e) {
                    finish();
                }
            }
        });
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.frm_localfilelist_activity);
        setTitle(getString(R.string.file_local));
        // Unlike FileChoose2Activity, denial never shows the browser: both dialog buttons finish,
        // the positive one after opening the all-files settings.
        PermissionRequestQueue.instance.requestStoragePermission(getSupportFragmentManager(), isGranted -> {
            if (isGranted) {
                initView();
            }
            else {
                AlertDialogHelper.showConfirmDialog(getContext(), getString(R.string.permission_storage),
                        (dialog, which) -> {
                            PermissionUtil.openAllFilesAccessSettings(getActivity());
                            finish();
                        }, (dialog, which) -> finish());
            }
            return null;
        });
    }
    
    /**
     * Steps up one level. An empty stack (at the root) finishes the activity; one entry reloads
     * the root; more reload the entry below the top. Example: stack [/sd/a, /sd/a/b] loads /sd/a
     * and leaves [/sd/a]. Loading happens before the pop, so size - 2 still points at the parent.
     */
    public void goBack() {
        if (pathStack.size() == 0) {
            finish();
            return;
        }
        if (pathStack.size() == 1) {
            items = loadItems(rootPath);
        }
        else {
            items = loadItems(pathStack.get(pathStack.size() - 2));
        }
        if (pathStack.size() > 0) {
            pathStack.remove(pathStack.size() - 1);
        }
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Cached row views for recycling, stored as each row's tag.
     */
    public final class FileViewHolder
    {
        public ImageView icon;
        
        public TextView title;
        
    }
    
    /**
     * Reads the enclosing activity's items on every call, so it keeps no list of its own.
     */
    public class FileListAdapter extends BaseAdapter
    {
        
        private LayoutInflater inflater;// 动态布局映射
        
        public FileListAdapter(Context context) {
            
            this.inflater = LayoutInflater.from(context);
        }
        
        @Override
        public int getCount() {
            return items.size();
        }
        
        @Override
        public Object getItem(int position) {
            
            return null;
        }
        
        @Override
        public long getItemId(int position) {
            
            return 0;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FileViewHolder holder = null;
            // 获得ListView中的布局资源
            if (convertView == null) {
                holder = new FileViewHolder();
                convertView = inflater.inflate(R.layout.frm_localfilelist_adapter, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.fc_img);
                holder.title = (TextView) convertView.findViewById(R.id.fc_title);
                convertView.setTag(holder);
            }
            else {
                holder = (FileViewHolder) convertView.getTag();
            }
            
            String fileName = (String) items.get(position).get("name");
            // Icon order: the row's own 'icon' if present, else one derived from the file name,
            // else img_default when that gives 0.
            int iconId = 0;
            if (items.get(position).containsKey("icon")) {
                iconId = (int) items.get(position).get("icon");
            }
            else {
                iconId = FileUtil.getFileIcon(FileChooseActivity.this, fileName);
            }
            if (iconId == 0) {
                iconId = R.drawable.img_default;
            }
            holder.icon.setImageResource(iconId);
            holder.title.setText(fileName);
            return convertView;
        }
    }
    
}
