/*
 * Wraps a status and the full list of PeopleBean members. Their select flags start false unless
 * the data sets them.
 */
package com.calnenia.lcelectric.model;

import java.util.List;

/** All members to pick from (activity/members_list). */
public class ResponseAllPeople {
    private int status;
    private List<PeopleBean> data;

    public int getStatus() {
        return status;
    }

    public List<PeopleBean> getData() {
        return data;
    }
}
