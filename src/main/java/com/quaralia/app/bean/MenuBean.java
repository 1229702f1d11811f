package com.quaralia.app.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One entry menu of the app (a main tab or a shortcut icon): its name, logo, parameters (icon,
 * colours, isNeedLogin, isDefault ...) and how it opens.
 */
public class MenuBean implements Serializable {
    public String menuname = "";
    public String menulogo = "";
    public List<ParamBean> params = new ArrayList<>();
    public ModuleLoadBean loadBean = new ModuleLoadBean();
}
