/*
 * Hosts the file picker: once the storage permission request answers, it builds either a single
 * app-files page or two pages (phone storage, then app files) in a non-swipeable pager, with a
 * title popup to switch between them. FileSelectManager holds the shared selection; this activity
 * registers as its callback, so selection changes arrive in onItemSelected and drive the confirm
 * button, the selected-count bar and the preview link. Page switches and resumes post a
 * MessageEvent naming the visible fragment so that fragment can refresh. The pager, popup and
 * button fields are only set by initView.
 */
package com.quaralia.ui.component.filechoose;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.core.device.PermissionUtil;
import com.quaralia.core.permission.PermissionRequestQueue;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.ui.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.component.filechoose.adapter.PageAdapter;
import com.quaralia.ui.component.filechoose.callback.FileSelectCallback;
import com.quaralia.ui.component.filechoose.presenter.FileSelectManager;
import com.quaralia.ui.widget.DrawableText;
import com.quaralia.ui.widget.dialog.AlertDialogHelper;
import com.quaralia.ui.widget.popup.TitleSelectListener;
import com.quaralia.ui.widget.popup.TitleSelectPopup;
import com.quaralia.ui.widget.previewimage.ImagePreview;
import com.quaralia.ui.widget.viewpager.EpointViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class FileChoose2Activity extends FrmBaseActivity implements FileSelectCallback, View.OnClickListener, TitleSelectListener
{
    // 页面切换时通知对应fragment刷新的事件码
    public static int eventCode = 16385;
    
    /**
     * Pages in pager order; in the two-page layout the index also matches titles and the popup
     * positions.
     */
    public List<Fragment> fragments = new ArrayList<>();
    
    public PageAdapter pagerAdapter;
    
    private TextView previewView;
    
    private LinearLayout chooseLayout;
    
    private TextView chooseText;
    
    private DrawableText confirmButton;
    
    private EpointViewPager viewPager;
    
    private TitleSelectPopup titlePopup;
    
    /**
     * Set only when storage permission is held; stays null in the single-page layout, where no
     * popup exists to call onSelect.
     */
    private String[] titles;
    
    private Object[] titleIcons;
    
    /**
     * Set at the start of initView; onResume uses it to choose between refreshing and running a
     * deferred initView.
     */
    private boolean viewInitialized = false;
    
    /**
     * Set when the user is sent to the all-files settings screen, so the next onResume builds the
     * view instead of refreshing.
     */
    protected boolean permissionPending = false;
    
    /**
     * Any inputType other than 1 becomes 0, so 'multi' is 1 only for inputType 1 (for example 2
     * gives 0). The result comes back to the given fragment under requestCode.
     */
    public static void start(Fragment activity, int inputType, boolean fromEjs, int requestCode) {
        Intent intent = new Intent(activity.getActivity(), FileChoose2Activity.class);
        intent.putExtra("multi", inputType != 1 ? 0 : inputType);
        intent.putExtra("fromEjs", fromEjs);
        activity.startActivityForResult(intent, requestCode);
    }
    
    /**
     * Reached through FileSelectManager's callback. A positive count enables the blue confirm
     * button and shows the bar, with the count inserted in blue into the file_selected format
     * string next to selectedSize; zero hides the bar and greys the button. The preview link is
     * visible only when hasJpgFile is true.
     */
    @Override
    public void onItemSelected(int size, String selectedSize, Boolean hasJpgFile) {
        
        if (size > 0) {
            confirmButton.setEnabled(true);
            confirmButton.setBackgroundResource(R.drawable.frm_btn_blue_bg);
            chooseLayout.setVisibility(View.VISIBLE);
            chooseText.setText(Html.fromHtml(String.format(getString(R.string.file_selected),
                    "<font color='#3c80e6' size='30'>" + size + "</font>", selectedSize)));
        }
        else {
            confirmButton.setEnabled(false);
            confirmButton.setBackgroundResource(R.drawable.frm_btn_grey_bg);
            chooseLayout.setVisibility(View.GONE);
        }
        if (hasJpgFile) {
            previewView.setVisibility(View.VISIBLE);
        }
        else {
            previewView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Chooses the layout from the permission held at call time. Without it, only the app-files
     * fragment exists at index 0 and no popup or title icon is made; with it, phone storage is
     * index 0 and app files index 1, and index 1 is shown first, so both layouts open on app
     * files.
     */
    public void initView() {
        viewInitialized = true;
        // 选中最后一个
        int viewPagerCur;
        // 判断文件访问权限，只展示已授权的权限
        if (!PermissionUtil.hasStoragePermission(getContext())) {
            viewPagerCur = 0;
            setTitle(getString(R.string.file_app));
            fragments.add(com.quaralia.ui.component.filechoose.FileChooseFragment.newInstance());
        }
        else {
            viewPagerCur = 1;
            titles = new String[] {
                    getString(R.string.file_phone), getString(R.string.file_app)
            };
            titleIcons = new Object[] {
                    R.mipmap.img_file_local_icon, R.mipmap.img_file_app_icon
            };
            // The two-space suffix matches onSelect and separates the title from the arrow
            // icon shown next.
            setTitle(titles[1] + "  ");
            pageControl.getNavigationBar().showTitleIcon(true, R.mipmap.img_arrow_black_down);
            fragments.add(FileChooseFragment2.newInstance());
            fragments.add(com.quaralia.ui.component.filechoose.FileChooseFragment.newInstance());
            // The popup anchors on the title view and reports each pick back through onSelect.
            titlePopup = new TitleSelectPopup(getContext(), pageControl.getNavigationBar().getTitleView(), titles, titleIcons, this);
            titlePopup.setSelectedIndex(viewPagerCur);
        }
        // The navigation back button is hidden; right button 0 becomes Cancel, handled in
        // onNbRight.
        pageControl.getNavigationBar().hideNbBack();
        pageControl.getNavigationBar().getViewHolder().nbRight[0].setVisibility(View.VISIBLE);
        pageControl.getNavigationBar().getViewHolder().nbRight[0].setText(R.string.cancel);
        previewView = findViewById(R.id.ntv_view);
        chooseLayout = findViewById(R.id.ll_choosefile);
        chooseText = findViewById(R.id.tv_choosefile);
        confirmButton = findViewById(R.id.choose_file_confirm_dt);
        viewPager = findViewById(R.id.file_vp);
        // Swiping is off, so pages change only through onSelect.
        viewPager.setCanSlide(false);
        // Keeps every page alive: a limit of 1 for two pages, 0 for one.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        pagerAdapter = new PageAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(viewPagerCur, false);
        
        previewView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        chooseLayout.setOnClickListener(this);
    }
    
    @Override
    public void onSelect(int position) {
        // Positions past titles are ignored. Otherwise the title, the popup mark and the pager
        // follow the pick, then an event names the newly shown fragment so it refreshes.
        if (position < titles.length) {
            setTitle(titles[position] + "  ");
            titlePopup.setSelectedIndex(position);
            viewPager.setCurrentItem(position, false);
            MessageEvent event = new MessageEvent(eventCode);
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("fragment", fragments.get(position));
            event.data = dataMap;
            EventBus.getDefault().post(event);
        }
    }
    
    @Override
    public void onBackPressed() {
        // When the phone-storage page is showing and the navigation back button is visible, back
        // is passed to that fragment as a click on the button instead of closing the activity.
        Fragment fragment = fragments.get(viewPager.getCurrentItem());
        if (fragment instanceof FileChooseFragment2
                && getNbViewHolder().nbBack.getVisibility() == View.VISIBLE) {
            ((FileChooseFragment2) fragment).onClick(getNbViewHolder().nbBack);
        }
        else {
            super.onBackPressed();
        }
    }
    
    @Override
    public void onClick(View v) {
        // The confirm button is only enabled while something is selected, so finishChoose runs
        // only with a non-empty selection.
        if (v == confirmButton) {
            // 完成 回传路径
            FileSelectManager.getInstance().finishChoose(getActivity());
        }
        else if (v == chooseLayout) {
            // 查看已选文件
            FileChoosedActivity.start(this);
        }
        else if (v == previewView) {
            // 预览
            ImagePreview.Builder imagePreview = ImagePreview.builder();
            // Image paths come from the shared selection in FileSelectManager.
            imagePreview.setImages(FileSelectManager.getInstance().getImagePaths());
            imagePreview.start(this);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.frm_localfilechoose_activity);
        // The callback and the multi and fromEjs flags go to the shared manager before the
        // permission request, so they are in place before any page starts selecting.
        FileSelectManager.getInstance().setCallback(this);
        int multi = getIntent().getIntExtra("multi", 0);
        FileSelectManager.getInstance().setMulti(multi);
        boolean fromEjs = getIntent().getBooleanExtra("fromEjs", false);
        FileSelectManager.getInstance().setFromEjs(fromEjs);
        // Granted builds at once. Denied shows a dialog: one button opens the all-files settings
        // and leaves permissionPending set so onResume builds the view on return; the other builds
        // right away, and since initView re-checks the permission, only app files appear.
        PermissionRequestQueue.instance.requestStoragePermission(getSupportFragmentManager(), isGranted -> {
            if (isGranted) {
                initView();
            }
            else {
                AlertDialogHelper.showConfirmDialog(getContext(), getString(R.string.permission_storage),
                        (dialog, which) -> {
                            permissionPending = true;
                            PermissionUtil.openAllFilesAccessSettings(getActivity());
                        }, (dialog, which) -> {
                            // 暂时跳过，仅显示应用文件,不跳转
                            initView();
                        });
            }
            // The callback must return a value; null is returned.
            return null;
        });
    }
    
    @Override
    public void onNbRight(View neighbourView, int index) {
        super.onNbRight(neighbourView, index);
        // Index 0 is the Cancel button set up in initView; it closes the picker.
        if (index == 0) {
            finish();
        }
    }
    
    @Override
    public void onNbTitle(View neighbourView) {
        super.onNbTitle(neighbourView);
        // titlePopup exists only in the two-page layout, so tapping the title does nothing
        // otherwise.
        if (titlePopup != null) {
            titlePopup.show();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Once built, each resume refreshes the shared selection and tells the visible fragment to
        // refresh, so changes made elsewhere, such as clearing in FileChoosedActivity, show up
        // here.
        if (viewInitialized) {
            FileSelectManager.getInstance().refresh();
            MessageEvent event = new MessageEvent(eventCode);
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("fragment", fragments.get(viewPager.getCurrentItem()));
            event.data = dataMap;
            EventBus.getDefault().post(event);
        }
        else if (permissionPending) {
            initView();
        }
    }
}
