package com.quaralia.app.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * How a module or menu opens: an H5 entry page, a native activity class name, or a menu key
 * (e.g. scan), each with its parameters.
 */
public class ModuleLoadBean implements Serializable {
    public String h5Enter = "";
    public String androidEnter = "";
    public String menukey = "";
    public List<ParamBean> params = new ArrayList<>();
}
