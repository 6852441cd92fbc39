/*
 * Picks the media-bar button image from MediaService state: an animated icon while playing, a
 * still icon when not playing but a player type is set, and no image when the type is empty.
 */
package com.ralvero.carbracket.media.util;

import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.widget.ImageButton;

import com.ralvero.carbracket.DYApplication;
import com.ralvero.carbracket.R;
import com.ralvero.carbracket.media.service.MediaService;

public class MediaPlayerIconHelper {

    private static MediaPlayerIconHelper ourInstance = new MediaPlayerIconHelper();

    public static MediaPlayerIconHelper getInstance() {
        return ourInstance;
    }

    private MediaPlayerIconHelper() {
    }

    /**
     * The cast requires media_bar_playing to be an animation-list drawable, and start() is what
     * makes it animate. Resource id 0 clears the image.
     */
    public void setupImageDrawable(ImageButton imageView) {
        boolean playing = MediaService.getInstance().isPlaying();
        if (playing) {
            AnimationDrawable animationDrawable = (AnimationDrawable) DYApplication.getDYApplication().getResources().getDrawable(R.drawable.media_bar_playing);
            imageView.setImageDrawable(animationDrawable);
            animationDrawable.start();
        } else {
            String type=MediaService.getInstance().getMediaPlayerType();
            if(TextUtils.isEmpty(type)) {
                imageView.setImageResource(0);
            }else {
                imageView.setImageResource(R.drawable.icon_bar_playing1);
            }
        }
    }
}
