/*
 * Flattens a grammar recognition result into one line. The line starts with the engine type and a
 * colon. Each entry of the ws array then adds a space and its cw candidates joined by |, each
 * written as word(id).
 */
package com.ralvero.carbracket.yuyin.util;

import com.ralvero.carbracket.util.LoggerUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 识别结果解析
 */
public class JsonParser {

    /**
     * 把语法识别结果整理成一行文字：每个槽的候选词以|分隔，词后括号内为命令词ID
     */
    public static String parseGrammarResult(String json, String engType) {
        StringBuilder ret = new StringBuilder(engType).append(':');
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                ret.append(' ');
                for (int j = 0; j < items.length(); j++) {
                    if (j > 0) {
                        ret.append('|');
                    }
                    JSONObject item = items.getJSONObject(j);
                    // A missing w gives an empty word and a missing id gives 0. For example,
                    // engType cloud with one slot holding call/id 2 and dial/id 5 yields "cloud:
                    // call(2)|dial(5)".
                    ret.append(item.optString("w")).append('(').append(item.optInt("id")).append(')');
                }
            }
        } catch (JSONException e) {
            // Malformed JSON stops the parse here, so the text built so far is returned, at least
            // "engType:".
            LoggerUtil.ex(e);
        }
        return ret.toString();
    }
}
