/*
 * Holds the logged-in user's fields as strings, filled by Gson from the JSON that TokenBean
 * stores; getUser reaches it through the saved token.
 */
package com.calnenia.lcelectric.model;

/** The logged-in user, saved with the token by TokenBean.save. */
public class UserInfoBean {
    private String uid;
    private String truename;
    private String mobile;
    private String dang_level;
    private String dang_zid;
    private String dang_gid;
    private String is_djgly;
    private String act_permission;
    private String is_branch_admin;

    /**
     * Needs a saved login: getSaveToken returns null when no token is stored.
     */
    public static UserInfoBean getUser() {
        return TokenBean.getSaveToken().getUser();
    }

    /**
     * Only the exact string "1" counts as branch admin; null, "0" or any other value gives false.
     */
    public boolean isZBManger() {
        return "1".equals(is_branch_admin);
    }

    public String getUid() {
        return uid;
    }

    public String getTruename() {
        return truename;
    }

    public String getMobile() {
        return mobile;
    }

    public String getDang_level() {
        return dang_level;
    }

    public String getDang_zid() {
        return dang_zid;
    }

    public String getDang_gid() {
        return dang_gid;
    }

    public String getIs_djgly() {
        return is_djgly;
    }

    public String getAct_permission() {
        return act_permission;
    }

    public String getIs_branch_admin() {
        return is_branch_admin;
    }
}
