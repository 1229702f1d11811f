package com.quaralia.app.bean;

import java.io.Serializable;

/**
 * One name/value parameter of a module or menu, as the platform's module list sends it
 * (e.g. "icon", "isNeedLogin", "tip-type").
 */
public class ParamBean implements Serializable {
    public String name;
    public String value;

    public ParamBean() {
    }

    public ParamBean(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
