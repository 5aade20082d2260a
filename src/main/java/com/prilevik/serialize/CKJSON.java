/*
 * A single instance, built when the class loads, picks its adapter once. It walks
 * InitStrategy.getAll() in order, keeps the first strategy whose class name resolves on this class
 * loader, and instantiates that strategy's adapter class through its no-argument constructor.
 * Every JSONAdapter call then forwards to that adapter, so which library does the work depends
 * only on what the classpath holds.
 */
package com.prilevik.serialize;

import com.prilevik.serialize.strategy.InitStrategy;

import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.util.ClassUtils;

/**
 * JSON facade: sends each call to the adapter of the first library, in InitStrategy order, found on
 * the classpath.
 */
public class CKJSON implements JSONAdapter {

    private static final CKJSON INSTANCE = new CKJSON();

    private final JSONAdapter adapter;

    private CKJSON() {
        // With none of the libraries present this throws, and because it runs during static
        // initialization the first use of CKJSON fails.
        InitStrategy strategy = InitStrategy.getAll().stream()
                .filter(s -> ClassUtils.isPresent(s.getClassName(), CKJSON.class.getClassLoader()))
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("no JSON library found: fastjson, Gson or Jackson"));
        this.adapter = BeanUtils.instantiateClass(strategy.getInitClazz());
    }

    public static CKJSON getInstance() {
        return INSTANCE;
    }

    @Override
    public String toJsonString(Object object) {
        return adapter.toJsonString(object);
    }

    @Override
    public <T> T parseObject(String text, Class<T> clazz) {
        return adapter.parseObject(text, clazz);
    }

    @Override
    public <T> List<T> parseArray(String text, Class<T> clazz) {
        return adapter.parseArray(text, clazz);
    }

}
