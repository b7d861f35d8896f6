/*
 * Holds a name and a numeric id, both set only by the constructor and exposed through getters.
 */
package com.zennetra.Zennetra.model;

public class FilterType {
    private String mName;

    public FilterType(String name, int id) {
        mName = name;
        mId = id;
    }

    public int getId() {
        return mId;
    }

    private int mId;

    public String getName() {
        return mName;
    }
}
