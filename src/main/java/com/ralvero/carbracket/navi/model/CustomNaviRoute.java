/*
 * Serializable holder for a route's list of CustomPoiItem points; the setter stores the given list
 * reference without copying it.
 */
package com.ralvero.carbracket.navi.model;

import java.io.Serializable;
import java.util.List;

public class CustomNaviRoute implements Serializable {
    List<CustomPoiItem> poiItems;

    public List<CustomPoiItem> getPoiItems() {
        return poiItems;
    }

    public void setPoiItems(List<CustomPoiItem> poiItems) {
        this.poiItems = poiItems;
    }
}
