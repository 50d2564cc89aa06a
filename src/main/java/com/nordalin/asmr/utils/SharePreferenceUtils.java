/*
 * Keeps typed values in one private SharedPreferences file, choosing the typed setter or getter
 * from the runtime class of the value or default passed in. A key should be read with a default of
 * the type it was stored as.
 */
package com.nordalin.asmr.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 所有数据存在同一个 SharedPreferences 文件里，按默认值/存入值的类型读写
 */
public class SharePreferenceUtils {
    private static final String FILE_NAME = "asmr_data";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A value of any other type, or null, is skipped, and apply then commits no change.
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getSp(context).edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        }
        // apply writes to disk in the background; the new value is visible in memory at once.
        editor.apply();
    }

    /**
     * 没有这个 key 时返回传入的默认值对象本身（调用处用 == "" 判断）
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = getSp(context);
        if (!sp.contains(key)) {
            return defaultObject;
        }
        // A stored type that differs from the default's makes the typed getter throw
        // ClassCastException, for example a String read with an Integer default.
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        }
        // A default of another type, or null, returns the raw stored value, whatever its type.
        return sp.getAll().get(key);
    }
}
