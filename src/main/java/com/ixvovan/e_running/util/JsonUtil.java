/*
 * Wraps one shared Gson instance for reading and writing JSON.
 */
package com.ixvovan.e_running.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Gson 封装
 */
public class JsonUtil {
    private static final Gson gson = new Gson();

    /**
     * @return null 当 json 为 null 或格式不对
     */
    public static <T> T fromJson(String json, Class<T> cls) {
        return fromJson(json, (Type) cls);
    }

    public static <T> T fromJson(String json, Type type) {
        try {
            // Malformed JSON throws a JsonParseException subtype, which is caught here and turned
            // into null.
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static String toJson(Object o) {
        return gson.toJson(o);
    }
}
