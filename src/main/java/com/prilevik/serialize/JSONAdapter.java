package com.prilevik.serialize;

import java.util.List;

/**
 * The JSON calls the utilities make; one implementation per supported library.
 */
public interface JSONAdapter {

    /**
     * CKJSON shares one instance among all callers, so calls may run concurrently.
     */
    String toJsonString(Object object);

    <T> T parseObject(String text, Class<T> clazz);

    <T> List<T> parseArray(String text, Class<T> clazz);

}
