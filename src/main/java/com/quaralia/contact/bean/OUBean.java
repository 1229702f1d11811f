package com.quaralia.contact.bean;

/**
 * A unit (department) as the contact server returns it, stored in Frame_OU.
 */
public class OUBean {
    public String ouguid;
    public String fullouname;
    public String ouname;
    public String parentouguid;
    public String haschilduser;
    public String haschildou;
    public String ordernum;
    public String usercount;
}
