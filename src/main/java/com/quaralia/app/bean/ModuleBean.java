package com.quaralia.app.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One module of the platform's module list (the "modulelist" endpoint), plus the local state kept
 * with it: favourite flag, order and tip count. Sorted with the highest orderNum first.
 */
public class ModuleBean implements Serializable, Comparable<ModuleBean> {
    public String moduleguid = "";
    public String modulename = "";
    public String logo = "";
    public List<ParamBean> params = new ArrayList<>();
    public ModuleLoadBean loadBean = new ModuleLoadBean();
    /** 1 when the module is a favourite, else 0. */
    public int isFav;
    /** A higher number means an earlier place. */
    public int orderNum;
    /** Corner count, 0 or less shows none. */
    public int tips;

    @Override
    public int compareTo(ModuleBean other) {
        return Integer.compare(other.orderNum, orderNum);
    }
}
