/*
 * Passes each JSONAdapter call straight to fastjson's static JSON methods and holds no state of
 * its own; parseArray returns whatever list fastjson builds for the element class.
 */
package com.prilevik.serialize.adapter;

import com.alibaba.fastjson.JSON;
import com.prilevik.serialize.JSONAdapter;

import java.util.List;

public class FastJsonAdapter implements JSONAdapter {

    @Override
    public String toJsonString(Object object) {
        return JSON.toJSONString(object);
    }

    @Override
    public <T> T parseObject(String text, Class<T> clazz) {
        return JSON.parseObject(text, clazz);
    }

    @Override
    public <T> List<T> parseArray(String text, Class<T> clazz) {
        return JSON.parseArray(text, clazz);
    }

}
