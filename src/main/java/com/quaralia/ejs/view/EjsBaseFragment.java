package com.quaralia.ejs.view;

/**
 * 应用中EJS页面Fragment(如主界面页签EjsPageFragment)的基类
 */
public class EjsBaseFragment extends EJSFragment {
}
