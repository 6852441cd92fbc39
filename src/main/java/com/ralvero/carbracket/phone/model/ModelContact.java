package com.ralvero.carbracket.phone.model;

import java.util.ArrayList;

/**
 * A contact with at least one number; the sort key is one upper-case letter or "#".
 */
public class ModelContact {
    private String name;
    private String sortKey;
    private ArrayList<String> phoneNums = new ArrayList<String>();

    public ModelContact(String name, String sortKey) {
        this.name = name;
        this.sortKey = sortKey;
    }

    public String getName() {
        return name;
    }

    public String getSortKey() {
        return sortKey;
    }

    /**
     * The live list. The loader adds numbers straight into it and skips a number already present.
     */
    public ArrayList<String> getPhoneNums() {
        return phoneNums;
    }
}
