package com.quaralia.app.bean;

import java.io.Serializable;

/**
 * The platform's answer to the version check ("update"): the newest version, its notes, the
 * download URL, and must == 1 when the update is forced.
 */
public class UpdateBean implements Serializable {
    public String versionname;
    public String message;
    public String url;
    public int must;
}
