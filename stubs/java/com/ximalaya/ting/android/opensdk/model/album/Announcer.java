// Stand-in for the audio platform's announcer model: a nickname and the announcer's category id.
package com.ximalaya.ting.android.opensdk.model.album;

public class Announcer {
    private String nickname;
    private long vCategoryId;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public long getvCategoryId() {
        return vCategoryId;
    }

    public void setvCategoryId(long vCategoryId) {
        this.vCategoryId = vCategoryId;
    }
}
