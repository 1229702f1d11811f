package com.quaralia.ui.widget.segbar;

/**
 * 导航栏分段选择：选中某一段时通知监听者(EJS页面控制器把它作为OnSegmentChanged事件交给页面)
 */
public class ActionBarSeg {

    public interface OnSegmentSelectedListener {
        void onSegmentSelected(int index);
    }
}
