/*
 * Pairs a selected PoiItem with an integer des_type so both travel together as one event object;
 * the constructor sets both, and setters can replace either later.
 */
package com.ralvero.carbracket.navi.event;

import com.amap.api.services.core.PoiItem;

public class AddressChoicedEvent {
    int des_type;
    PoiItem poiItem;

    public int getDes_type() {
        return des_type;
    }

    public void setDes_type(int des_type) {
        this.des_type = des_type;
    }

    public PoiItem getPoiItem() {
        return poiItem;
    }

    public void setPoiItem(PoiItem poiItem) {
        this.poiItem = poiItem;
    }

    public AddressChoicedEvent(int des_type, PoiItem poiItem) {
        this.des_type = des_type;
        this.poiItem = poiItem;
    }
}
