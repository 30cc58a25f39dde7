/*
 * Keeps the login token and user in memory and in the private SharedPreferences file "user". save
 * writes both keys and replaces the cache. getSaveToken rebuilds the cache from the file on first
 * use, parsing the user back from Gson JSON.
 */
package com.calnenia.lcelectric.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.calnenia.lcelectric.application.MyApplication;
import com.google.gson.Gson;

/** The login token and user; save() keeps them in the SharedPreferences "user". */
public class TokenBean {
    /**
     * Cache shared by getSaveToken and save. It stays null while no token is stored, so each call
     * reads the file again until a token is stored.
     */
    private static TokenBean sSaved;

    private String token;
    private UserInfoBean user;

    public String getToken() {
        return token;
    }

    public UserInfoBean getUser() {
        return user;
    }

    public static TokenBean getSaveToken() {
        if (sSaved == null) {
            SharedPreferences preferences = getPreferences();
            String token = preferences.getString("token", null);
            if (token != null) {
                sSaved = new TokenBean();
                sSaved.token = token;
                sSaved.user = new Gson().fromJson(preferences.getString("user", null), UserInfoBean.class);
            }
        }
        return sSaved;
    }

    public static void save(TokenBean tokenBean) {
        getPreferences().edit()
                .putString("token", tokenBean.token)
                .putString("user", new Gson().toJson(tokenBean.user))
                .apply();
        sSaved = tokenBean;
    }

    private static SharedPreferences getPreferences() {
        return MyApplication.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE);
    }
}
