/*
 * Keeps app settings in the config_sp preferences file through SPHelper, using one shared
 * instance. The three music flags are loaded into fields once, when the instance is built; their
 * setters update the field and then save it, so the getters never read storage. The other switches
 * have no field: each getter reads storage with its own default, and each setter writes straight
 * through. Turning loop or random on also sends a media command, while turning them off sends
 * nothing.
 */
package com.ralvero.carbracket.overall;

import com.ralvero.carbracket.event.MediaControlEvent;
import com.ralvero.carbracket.util.SPHelper;

import java.util.Map;

public class ConfigManager {
    private static ConfigManager configManager = null;

    private boolean isMusicRotateEnable = true;
    private boolean isMusicLoopEnable = false;
    private boolean isMusicRandomEnable = false;

    /**
     *
     * 私有化构造器
     */
    private ConfigManager() {
        // Reads the whole file once. A null map leaves the defaults in place: rotate on, loop off,
        // random off.
        Map<String, ?> all = SPHelper.loadALL(ConfigAtrributes.CONFIG_SP);
        if (all != null) {
            for (Map.Entry<String, ?> entry : all.entrySet()) {
                String key = entry.getKey();
                if (ConfigAtrributes.MUSIC_COVER_ROTATE_ENABLE.equals(key)) {
                    // Values under these three keys must be stored as booleans; any other type
                    // makes the cast throw and getInstance fail. Keys not listed here are skipped.
                    isMusicRotateEnable = (Boolean) entry.getValue();
                } else if (ConfigAtrributes.MUSIC_LOOP_ENABLE.equals(key)) {
                    isMusicLoopEnable = (Boolean) entry.getValue();
                } else if (ConfigAtrributes.MUSIC_RANDOM_ENABLE.equals(key)) {
                    isMusicRandomEnable = (Boolean) entry.getValue();
                }


            }
        }
    }

    /**
     * 懒汉式
     * @return
     */
    public synchronized static ConfigManager getInstance() {
        // The whole method is synchronized, so only one instance is ever built, on the first call.
        if (configManager == null) {
            configManager = new ConfigManager();
        }
        return configManager;
    }

    public boolean isMusicRotateEnable() {
        return isMusicRotateEnable;
    }

    public void setIsMusicRotateEnable(boolean isMusicRotateEnable) {
        this.isMusicRotateEnable = isMusicRotateEnable;
        // The field is set before saving, so the getter shows the new value right away whatever
        // the save does.
        SPHelper.save(ConfigAtrributes.CONFIG_SP,ConfigAtrributes.MUSIC_COVER_ROTATE_ENABLE,isMusicRotateEnable);
    }

    public boolean isMusicLoopEnable() {
        return isMusicLoopEnable;
    }

    public void setIsMusicLoopEnable(boolean isMusicLoopEnable) {
        this.isMusicLoopEnable = isMusicLoopEnable;
        SPHelper.save(ConfigAtrributes.CONFIG_SP,ConfigAtrributes.MUSIC_LOOP_ENABLE,isMusicLoopEnable);
        // Only turning loop on sends LOOP; turning it off just saves false.
        if (isMusicLoopEnable) {
            MediaControlEvent.sendCommand(MediaControlEvent.COMMANDTYPE.LOOP);
        }
    }

    public boolean isMusicRandomEnable() {
        return isMusicRandomEnable;
    }

    public void setIsMusicRandomEnable(boolean isMusicRandomEnable) {
        this.isMusicRandomEnable = isMusicRandomEnable;
        SPHelper.save(ConfigAtrributes.CONFIG_SP,ConfigAtrributes.MUSIC_RANDOM_ENABLE,isMusicRandomEnable);
        // Enabling random sends RANDOM; the loop flag is not touched, so both can be stored as
        // true.
        if (isMusicRandomEnable) {
            MediaControlEvent.sendCommand(MediaControlEvent.COMMANDTYPE.RANDOM);
        }
    }

    public boolean isContactOpen() {
        // Read from storage on every call; defaults to false when the key is missing.
        return SPHelper.loadBool(ConfigAtrributes.CONFIG_SP, ConfigAtrributes.isContactOpen, false);
    }

    public void setIsContactOpen(boolean isContactOpen) {
        SPHelper.save(ConfigAtrributes.CONFIG_SP,ConfigAtrributes.isContactOpen,isContactOpen);
    }

    public boolean isNumberOpen() {
        // Defaults to true when unset, as do avoid-congestion and highway below.
        return SPHelper.loadBool(ConfigAtrributes.CONFIG_SP, ConfigAtrributes.isNumberOpen, true);
    }

    public void setIsNumberOpen(boolean isNumberOpen) {
        SPHelper.save(ConfigAtrributes.CONFIG_SP,ConfigAtrributes.isNumberOpen,isNumberOpen);
    }

    public boolean isAvoidCongestionOpen() {
        return SPHelper.loadBool(ConfigAtrributes.CONFIG_SP, ConfigAtrributes.isAvoidCongestionOpen, true);
    }

    public void setIsAvoidCongestionOpen(boolean isAvoidCongestionOpen) {
        SPHelper.save(ConfigAtrributes.CONFIG_SP,ConfigAtrributes.isAvoidCongestionOpen,isAvoidCongestionOpen);
    }

    public boolean isHighWayOpen() {
        return SPHelper.loadBool(ConfigAtrributes.CONFIG_SP, ConfigAtrributes.isHighWayOpen, true);
    }

    public void setIsHighWayOpen(boolean isHighWayOpen) {
        SPHelper.save(ConfigAtrributes.CONFIG_SP,ConfigAtrributes.isHighWayOpen,isHighWayOpen);
    }

    public boolean isNoHighWayOpen() {
        // Highway and no-highway are stored separately, with defaults true and false; nothing here
        // stops both from being set true.
        return SPHelper.loadBool(ConfigAtrributes.CONFIG_SP, ConfigAtrributes.isNoHighWayOpen, false);
    }

    public void setIsNoHighWayOpen(boolean isNoHighWayOpen) {
        SPHelper.save(ConfigAtrributes.CONFIG_SP,ConfigAtrributes.isNoHighWayOpen,isNoHighWayOpen);
    }

    public boolean isSaveMoneyOpen() {
        return SPHelper.loadBool(ConfigAtrributes.CONFIG_SP, ConfigAtrributes.isSaveMoneyOpen, false);
    }

    public void setIsSaveMoneyOpen(boolean isSaveMoneyOpen) {
        SPHelper.save(ConfigAtrributes.CONFIG_SP,ConfigAtrributes.isSaveMoneyOpen,isSaveMoneyOpen);
    }

    public boolean isShortDistance() {
        return SPHelper.loadBool(ConfigAtrributes.CONFIG_SP, ConfigAtrributes.isShortDistance, false);
    }

    public void setIsShortDistance(boolean isShortDistance) {
        SPHelper.save(ConfigAtrributes.CONFIG_SP,ConfigAtrributes.isShortDistance,isShortDistance);
    }

    public boolean isMockNavi() {
        // Defaults to false, so mock navigation stays off until it is set explicitly.
        return SPHelper.loadBool(ConfigAtrributes.CONFIG_SP, ConfigAtrributes.isMockNavi, false);
    }

    public void setIsMockNavi(boolean isMockNavi) {
        SPHelper.save(ConfigAtrributes.CONFIG_SP,ConfigAtrributes.isMockNavi,isMockNavi);
    }
}
