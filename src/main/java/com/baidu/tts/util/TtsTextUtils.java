/*
 * Static helpers for speech-synthesis input: a files-directory path ending in a slash, and a text
 * check that returns a TextError, or null when the text passes.
 */
package com.baidu.tts.util;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.tts.constants.EncodingType;
import com.baidu.tts.constants.TextError;

import java.io.UnsupportedEncodingException;

public class TtsTextUtils {

    /**
     * 获得files 文件夹的绝对位置
     * 
     * @param context 
     * @return files 文件夹的绝对位置
     */
    public static String getFilesDirPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/";
    }

    /**
     * 检查文本合法性
     * 
     * @param text 需要检查的文本
     * @return 文本检查错误类型
     */
    public static TextError validateText(String text) {
        TextError error = null;
        if (TextUtils.isEmpty(text)) {
            // 不可为空
            error = TextError.TEXT_IS_EMPTY;
            return error;
        }

        try {
            // The limit counts GBK bytes, not characters: a Chinese character takes two bytes, so
            // 512 fit and 513 give TEXT_IS_TOO_LONG, while ASCII text fits 1024 characters.
            byte[] txtbyte = text.getBytes(EncodingType.GBK.getName());
            if (txtbyte.length > 1024) {
                // 不可超过1024字节
                error = TextError.TEXT_IS_TOO_LONG;
                return error;
            }
        } catch (UnsupportedEncodingException e) {
            // 必须符合规定的编码类型（GBK）
            error = TextError.TEXT_ENCODE_IS_WRONG;
            return error;
        }

        // Still null here, which means the text is valid.
        return error;
    }
}
