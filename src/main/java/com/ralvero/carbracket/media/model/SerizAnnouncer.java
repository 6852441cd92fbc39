/*
 * Serializable holder for an announcer's nickname, nested in SerizAlbum and SerizTrack.
 */
package com.ralvero.carbracket.media.model;

import java.io.Serializable;

public class SerizAnnouncer implements Serializable {

    /** 声音播音人昵称 */
    public  String nickname;
}
