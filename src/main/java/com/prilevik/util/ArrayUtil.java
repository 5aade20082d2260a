/*
 * Converts between strings and arrays: String arrays by comma splitting, and typed arrays through
 * the shared CKJSON parser and serializer.
 */
package com.prilevik.util;

import com.prilevik.serialize.CKJSON;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.List;

public abstract class ArrayUtil {

    public static String[] string2Array(String str) {
        // Brackets are stripped only when '[' is the first character and the first ']' is the
        // last, so "[a,b]" gives {"a","b"}. Pieces are not trimmed, so "[a, b]" gives "a" and "
        // b".
        if (str.indexOf("[") == 0 && str.indexOf("]") == str.length() - 1) {
            return str.substring(1, str.length() - 1).split(",");
        }
        return str.split(",");
    }

    public static String array2String(String[] arr) {
        return Arrays.toString(arr);
    }

    public static <T> T[] string2Array(Class<T> clazz, String str) {
        List<T> ts = CKJSON.getInstance().parseArray(str, clazz);
        return ts.toArray((T[]) Array.newInstance(clazz, ts.size()));
    }

    public static String array2String(Object[] arr) {
        return CKJSON.getInstance().toJsonString(arr);
    }

}
