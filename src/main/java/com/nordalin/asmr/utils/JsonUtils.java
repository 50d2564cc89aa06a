/*
 * Turns JSON text into objects with Gson and reads the error text of a cloud error response with
 * org.json.
 */
package com.nordalin.asmr.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class JsonUtils {

    /**
     * json 数组转换成列表；内容为空或格式不对时返回空列表，调用处不必判空
     */
    public static <T> List<T> jsonToList(String json, TypeToken<List<T>> typeToken) {
        List<T> list = null;
        try {
            // Empty input makes Gson return null and malformed input throws; both end in the empty
            // list below.
            list = new Gson().fromJson(json, typeToken.getType());
        } catch (JsonParseException e) {
            LogUtils.i("json 转列表失败: " + e);
        }
        return list == null ? new ArrayList<T>() : list;
    }

    public static <T> T jsonToBean(String json, Class<T> clazz) {
        // Unlike jsonToList, a parse failure here reaches the caller.
        return new Gson().fromJson(json, clazz);
    }

    /**
     * 取出云端异常信息 {"code":205,"error":"..."} 里的 error 文本
     */
    public static String getError(String json) throws JSONException {
        // Throws JSONException when the text is not an object or has no error key.
        return new JSONObject(json).getString("error");
    }
}
