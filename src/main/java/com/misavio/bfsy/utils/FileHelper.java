/*
 * Keeps the history as one JSON array string under a single key in SPUtil's store. putGameHistory
 * puts the new entry first and copies the old ones after it, dropping any with the same id, so a
 * game appears once and moves to the top when reopened.
 */
package com.misavio.bfsy.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索历史: the games opened from the search screen, newest first, one entry a game
 * ({id, name, zk}), kept in the app's store across launches.
 */
public class FileHelper {

    private static final String KEY = "game_history";

    public static void putGameHistory(String id, String name, String zk) {
        JSONArray old = getGameHistory();
        JSONArray now = new JSONArray();
        try {
            now.put(new JSONObject().put("id", id).put("name", name).put("zk", zk));
            // old is null for an empty history, so the loop copies nothing; example: history [B,
            // A], putting A gives [A, B].
            for (int i = 0; old != null && i < old.length(); i++) {
                if (!old.getJSONObject(i).optString("id").equals(id)) {
                    now.put(old.getJSONObject(i));
                }
            }
        } catch (JSONException e) {
            L.e(e.getMessage());
        }
        SPUtil.putString(KEY, now.toString());
    }

    /** null when there is no history */
    public static JSONArray getGameHistory() {
        try {
            JSONArray array = new JSONArray(SPUtil.getString(KEY, "[]"));
            // An empty array also comes back as null, so callers test only for null.
            return array.length() > 0 ? array : null;
        } catch (JSONException e) {
            return null;
        }
    }

    public static void clearGameHistory() {
        SPUtil.putString(KEY, "[]");
    }
}
