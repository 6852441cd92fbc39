package com.ralvero.carbracket.phone.model;

/**
 * One row of the call log: a run of calls to or from the same number, newest first.
 */
public class ModelCallLog {
    private String name;
    private String phoneNum;
    private int callCount;
    private String date;
    private int type;

    public ModelCallLog(String name, String phoneNum, String date, int type) {
        this.name = name;
        this.phoneNum = phoneNum;
        this.date = date;
        this.type = type;
        // Starts at one. The loader raises it for each following row with the same number, so
        // three consecutive calls give 3.
        this.callCount = 1;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public int getCallCount() {
        return callCount;
    }

    public void setCallCount(int callCount) {
        this.callCount = callCount;
    }

    public String getDate() {
        return date;
    }

    public int getType() {
        return type;
    }
}
