/*
 * Holds one meeting's members and the answer's status; the fields have getters only, no setters.
 */
package com.calnenia.lcelectric.model;

import java.util.List;

/** The members of one meeting. */
public class ResponsePeopleList {
    private int status;
    private List<PeopleBean> data;

    public int getStatus() {
        return status;
    }

    public List<PeopleBean> getData() {
        return data;
    }
}
