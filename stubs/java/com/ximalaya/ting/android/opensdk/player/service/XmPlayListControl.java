// Stand-in for the audio platform player's play-list control: holds the play modes the player knows.
package com.ximalaya.ting.android.opensdk.player.service;

public class XmPlayListControl {
    public enum PlayMode {
        /**
         * Only three of the SDK's play modes.
         */
        PLAY_MODEL_SINGLE_LOOP, PLAY_MODEL_RANDOM, PLAY_MODEL_LIST_LOOP
    }
}
