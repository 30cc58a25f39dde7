package com.calnenia.lcelectric.application;

import android.app.Application;

import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.tools.StringTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;

/**
 * The application: sets up ImageLoader and Realm, and holds the branch (党支部) table read from
 * res/values/dzb.xml.
 */
public class MyApplication extends Application {

    private static MyApplication instance;
    private String[] dzbNames;
    private String[] dzbIds;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        dzbNames = getResources().getStringArray(R.array.dzb_names);
        dzbIds = getResources().getStringArray(R.array.dzb_ids);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        Realm.init(this);
    }

    public List<String> dzbNameList() {
        return new ArrayList<String>(Arrays.asList(dzbNames));
    }

    public int dzbID4Name(String name) {
        int i = StringTools.contentString(dzbNames, name);
        return i < 0 ? -1 : Integer.parseInt(dzbIds[i]);
    }

    public String dzbName4ID(String id) {
        int i = StringTools.contentString(dzbIds, id);
        return i < 0 ? null : dzbNames[i];
    }
}
