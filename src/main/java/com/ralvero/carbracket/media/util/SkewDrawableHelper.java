/*
 * Wraps cover bitmaps in SkewDrawable for image views, falling back to a default cover resource
 * when no bitmap is given. The default bitmap is decoded once and held by a SoftReference. Default
 * SkewDrawables are cached per size through WeakReferences, so either can be rebuilt after the
 * garbage collector clears it.
 */
package com.ralvero.carbracket.media.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.ralvero.carbracket.DYApplication;
import com.ralvero.carbracket.R;
import com.ralvero.carbracket.media.view.SkewDrawable;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class SkewDrawableHelper {

    HashMap<String, WeakReference<Drawable>> defaultSkewDrawables=new HashMap<>(1);
    SoftReference<Bitmap> defaultCover;
    /**
     * Builds a new SkewDrawable on each call, even for the default cover. Only
     * getDefaultSkewDrawable reuses cached drawables.
     */
    public void setupSkewDrawable(ImageView imageView, Bitmap bitmap,int w,int h) {
        Bitmap src;
        if(bitmap==null){
            src=getDefaultBitmap();
        }else{
            src=bitmap;
        }
        imageView.setImageDrawable(new SkewDrawable(src, w, h));
    }


    public Drawable getDefaultSkewDrawable(int w,int h){
        Drawable drawable =null;
        // Keyed by both sides, such as "3x4", so sizes with the same area keep their own entries.
        WeakReference<Drawable> drawableRefernce = defaultSkewDrawables.get(w + "x" + h);
        if(drawableRefernce!=null){
            drawable = drawableRefernce.get();
        }

        if(drawable==null) {
            drawable = new SkewDrawable(getDefaultBitmap(), w, h);
            defaultSkewDrawables.put(w + "x" + h, new WeakReference<Drawable>(drawable));
        }
        return drawable;
    }

    /**
     * Decodes skew_cover_default again only when the soft reference was never set or has been
     * cleared.
     */
    public Bitmap getDefaultBitmap(){
        Bitmap src=null;
        if(defaultCover!=null) {
            src = defaultCover.get();
        }
        if(src==null) {
            src = BitmapFactory.decodeResource(DYApplication.getDYApplication().getResources(), R.drawable.skew_cover_default);
            defaultCover=new SoftReference<>(src);
        }

        return src;
    }
}
