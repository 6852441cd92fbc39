package com.ralvero.carbracket.splash;

/**
 * One splash picture: where it comes from, how long it shows, and whether its file is on disk.
 */
public class SplashPicInfo {

    int channelId;
    String channelName;
    int duration;
    String picName;
    String picUrl;
    String picMD5;
    String picExpDate;
    private boolean exist;

    public int getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public int getDuration() {
        return duration;
    }

    public String getPicName() {
        return picName;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getPicMD5() {
        return picMD5;
    }

    public String getPicExpDate() {
        return picExpDate;
    }

    public boolean isExist() {
        return exist;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }
}
