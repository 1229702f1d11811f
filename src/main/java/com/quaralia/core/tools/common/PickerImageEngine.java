package com.quaralia.core.tools.common;

/**
 * 媒体选择界面的图片加载对象(交给选择器的imageEngine)；选择器的替代品(stubs/lib)不显示缩略图，不调用它
 */
public class PickerImageEngine {
}
