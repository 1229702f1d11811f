package com.quaralia.ejs.view;

import com.quaralia.ejs.bean.EJSBean;

/**
 * 应用中EJS页面Fragment(如主界面页签EjsPageFragment)的基类
 */
public class EjsBaseFragment extends EJSFragment {

    public EJSBean getEjsBean() {
        return getBean();
    }
}
