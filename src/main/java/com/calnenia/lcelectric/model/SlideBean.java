package com.calnenia.lcelectric.model;

import io.realm.RealmObject;

/** A home banner slide: the image URL and the article it opens. */
public class SlideBean extends RealmObject {
    private String item_id;
    private String image;

    public String getItem_id() {
        return item_id;
    }

    public String getImage() {
        return image;
    }
}
