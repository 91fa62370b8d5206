/*
 * Caches one raw message-list string per content type in the private ContentTag preferences file,
 * keyed by the type id in decimal; for example, type 3 is stored under key 3.
 */
package com.galvatix.pp.widget;

import android.content.Context;
import android.content.SharedPreferences;

public class ContextMessageListDAO {
    private static String ContentTag = "ContentTag";

    public static void saveContentList(String contentList, int typeId,
            Context context) {
        SharedPreferences settings = context.getSharedPreferences(ContentTag,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(String.valueOf(typeId), contentList);
        editor.commit();
    }

    public static String getContentList(Context context, int typeId) {
        SharedPreferences settings = context.getSharedPreferences(ContentTag,
                Context.MODE_PRIVATE);
        // A type never saved reads as an empty string, which callers treat as missing.
        return settings.getString(String.valueOf(typeId), "");
    }

}
