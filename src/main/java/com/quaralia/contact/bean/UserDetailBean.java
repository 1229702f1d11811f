package com.quaralia.contact.bean;

import java.util.List;

/**
 * A person as the contact server returns it (field names as in its JSON), stored in Frame_User
 * and, for each second unit, in Frame_SecondOU.
 */
public class UserDetailBean {
    public String userguid;
    public String loginid;
    public String displayname;
    public String ouguid;
    public String baseouname;
    public String ouname;
    public int ordernumber;
    public String title;
    public String telephoneoffice;
    public String telephonehome;
    public String mobile;
    public String email;
    public String sex;
    public String fax;
    public String postaladdress;
    public String postalcode;
    public String sequenceid;
    public String shortmobile;
    public String pinyininitials;
    public String photourl;
    public List<SecondOU> secondoulist;

    /**
     * A further unit the person belongs to, with the title held there.
     */
    public static class SecondOU {
        public String ouguid;
        public String title;
        public int ordernumber;
        public String mark;
    }
}
