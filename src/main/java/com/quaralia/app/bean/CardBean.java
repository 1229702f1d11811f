package com.quaralia.app.bean;

import java.io.Serializable;

/**
 * One home card: an H5 page shown in a card of heightunit units, with its title, icon, order and
 * native tag ("module" for the favourite-modules card).
 */
public class CardBean implements Serializable {
    public String id;
    public String title;
    public String iconurl;
    public String pageurl;
    public String nativetag;
    public String mark;
    public int order;
    public float heightunit;
}
