/*
 * Stores and reads values in one private preferences file. The typed accessor is chosen from the
 * runtime class of the value or the default, so put and get must agree on that class.
 */
package com.alremex.adwarego.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences helper: the type is chosen by the value put or the default given.
 */
public class SPUtils {

    public static final String FILE_NAME = "share_data";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Anything other than Boolean, Integer, Long or Float, including Double, is stored as its
     * toString text, and null stores a null string; apply writes in the background.
     */
    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else {
            editor.putString(key, object == null ? null : object.toString());
        }
        editor.apply();
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Context context, String key, T defaultObject) {
        SharedPreferences sp = sp(context);
        Object value;
        if (defaultObject instanceof Boolean) {
            value = sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Integer) {
            value = sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Long) {
            value = sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Float) {
            value = sp.getFloat(key, (Float) defaultObject);
        } else {
            value = sp.getString(key, (String) defaultObject);
        }
        return (T) value;
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }
}
