/*
 * Integer IDs for voice command words, split into device-to-module navigation targets and
 * module-to-device actions. All values here are distinct, so each ID names exactly one command.
 */
package com.ralvero.carbracket.yuyin.util;

/**
 * 语音命令词ID
 */
public class YuyinCommandConstants {

    //设备-》模块
    public static final int TO_MODULE_ID = 1;
    /**
     * Module IDs are multiples of ten, and their subpages take three digits starting with the
     * module's ID, such as 301 to 303 under navigation 30.
     */
    public static final int MODULE_HOME_ID = 10;
    public static final int MODULE_PHONE_ID = 20;
    public static final int MODULE_PHONE_CALLLOGS_ID = 201;
    public static final int MODULE_PHONE_CONTACTS_ID = 202;
    public static final int MODULE_NAVI_ID = 30;
    public static final int MODULE_NAVI_NEARBY_ID = 301;
    public static final int MODULE_NAVI_OFTEN_ID = 302;
    public static final int MODULE_NAVI_RECENT_ID = 303;
    public static final int MODULE_MUSIC_ID = 40;
    public static final int TO_MODULE_MUSIC_ID = 401;
    public static final int PLAY_MUSIC_ID = 402;
    public static final int MODULE_SETTING_ID = 60;
    public static final int MODULE_SETTING_VOICE_BOX_ID = 601;
    public static final int MODULE_SETTING_ADDRESS_ID = 602;

    //模块-》设备
    public static final int BACK_TO_MODULE_ID = 3;
    //打电话
    public static final int CALL_PHONE_ID = 22;
    //导航
    public static final int NAVI_TO_HOME_ID = 32;
    /**
     * Navigation actions take 32 to 37, inside the thirties of navigation module 30.
     */
    public static final int NAVI_TO_OFFICE_ID = 33;
    public static final int NAVI_PAUSE_ID = 34;
    public static final int NAVI_RESUME_ID = 35;
    public static final int NAVI_REDES_ID = 36;
    public static final int NAVI_STOP_ID = 37;
    //音乐
    public static final int BACK_TO_MUSIC_ID = 41;
    /**
     * Music actions fall in the forties next to music module 40; 46 and 47 are not assigned in
     * this class.
     */
    public static final int NEXT_SONG_ID = 42;
    public static final int LAST_SONG_ID = 43;
    public static final int CHANGE_SONG_ID = 44;
    public static final int PAUSE_SONG_ID = 45;
    public static final int RESUME_MUSIC_ID = 49;
    //设置
    public static final int CHANGE_VOLUME_ID = 71;

    /**
     * Setting actions use the seventies, while the setting module itself is 60.
     */
    public static final int VOLUME_UP_ID = 76;
    public static final int VOLUME_DOWN_ID = 77;
    public static final int ITEM_CHOICE_ID = 78;
    //公共
    public static final int USER_WORDS_ID = 0;

    /**
     * 48 lies within the music action range, between PAUSE_SONG_ID and RESUME_MUSIC_ID.
     */
    public static final int JUMP_TO_MUSIC_ID = 48;

}
