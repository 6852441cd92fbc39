// Stand-in for an offline-map city entry: name, code, size, state and completion; only exists so the offline screen compiles.
package com.amap.api.maps.offlinemap;

public class OfflineMapCity {
    private String city;
    private String code;
    private long size;
    private int state;
    private int completeCode;

    public String getCity() {
        return city;
    }

    public String getCode() {
        return code;
    }

    public long getSize() {
        return size;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getcompleteCode() {
        return completeCode;
    }

    public void setCompleteCode(int completeCode) {
        this.completeCode = completeCode;
    }
}
