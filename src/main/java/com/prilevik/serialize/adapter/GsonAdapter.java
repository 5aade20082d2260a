/*
 * Maps the JSONAdapter calls onto one default Gson instance, kept per adapter.
 */
package com.prilevik.serialize.adapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilevik.serialize.JSONAdapter;

import java.util.List;

public class GsonAdapter implements JSONAdapter {

    private final Gson gson = new Gson();

    @Override
    public String toJsonString(Object object) {
        return gson.toJson(object);
    }

    @Override
    public <T> T parseObject(String text, Class<T> clazz) {
        return gson.fromJson(text, clazz);
    }

    @Override
    public <T> List<T> parseArray(String text, Class<T> clazz) {
        // The bare class would lose the element type, so a List-of-clazz type is built; with a raw
        // List Gson would read the elements as maps rather than clazz.
        return gson.fromJson(text, TypeToken.getParameterized(List.class, clazz).getType());
    }

}
