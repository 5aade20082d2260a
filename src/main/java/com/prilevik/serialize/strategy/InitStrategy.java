/*
 * Lists the JSON libraries this package can use. Each entry holds a priority number, the fully
 * qualified name of a class from that library, its JSONType and the JSONAdapter implementation
 * that wraps it. getAll returns the entries in ascending priority.
 */
package com.prilevik.serialize.strategy;

import com.prilevik.serialize.JSONAdapter;
import com.prilevik.serialize.JSONType;
import com.prilevik.serialize.adapter.FastJsonAdapter;
import com.prilevik.serialize.adapter.GsonAdapter;
import com.prilevik.serialize.adapter.JacksonAdapter;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public enum InitStrategy {

    FASTJSON(1, "com.alibaba.fastjson.JSON", JSONType.FASTJSON, FastJsonAdapter.class),
    GSON(2, "com.google.gson.Gson", JSONType.GSON, GsonAdapter.class),
    JACKSON(3, "com.fasterxml.jackson.databind.ObjectMapper", JSONType.JACKSON, JacksonAdapter.class),

    ;

    private final Integer orderNum;
    private final String className;
    private final JSONType jsonType;
    private final Class<? extends JSONAdapter> initClazz;

    InitStrategy(Integer orderNum, String className, JSONType jsonType, Class<? extends JSONAdapter> initClazz) {
        this.orderNum = orderNum;
        this.className = className;
        this.jsonType = jsonType;
        this.initClazz = initClazz;
    }

    public static List<InitStrategy> getAll() {
        List<InitStrategy> result = Arrays.asList(values());
        // Sorting by orderNum gives FASTJSON (1), GSON (2), JACKSON (3). values() returns a new
        // array on each call, so sorting never reorders the enum itself. The returned list is
        // fixed-size, so add or remove on it throws UnsupportedOperationException.
        result.sort(Comparator.comparingInt(c -> c.orderNum));
        return result;
    }

    public Integer getOrderNum() {
        return orderNum;
    }

    public String getClassName() {
        return className;
    }

    public JSONType getJsonType() {
        return jsonType;
    }

    public Class<? extends JSONAdapter> getInitClazz() {
        return initClazz;
    }

}
