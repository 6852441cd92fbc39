/*
 * A serializable value for one saved place. Coordinates, title and address are fixed when it is
 * constructed, while status and type can be changed afterwards. DesListAdapter reads status to
 * decide whether to show the address.
 */
package com.ralvero.carbracket.navi.model;

import java.io.Serializable;

/**
 * A saved place. status 1 means set, 0 an unset placeholder; type 0 is an ordinary often place,
 * 1 home, 2 office.
 */
public class CustomPoiItem implements Serializable {
    /**
     * Declared explicitly so that serialized instances keep matching this class as long as its
     * fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private double lat;
    private double lon;
    private String title;
    private String address;
    private String snippet;
    /**
     * New items count as set; a placeholder has to be marked with setStatus(0).
     */
    private int status = 1;
    private int type;

    public CustomPoiItem(String id, double lat, double lon, String title, String address) {
        this.id = id;
        this.lat = lat;
        this.lon = lon;
        this.title = title;
        this.address = address;
    }

    public String getId() {
        return id;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
