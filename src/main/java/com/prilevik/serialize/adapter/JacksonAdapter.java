/*
 * Maps the JSONAdapter calls onto one default ObjectMapper per adapter. Each call turns Jackson's
 * checked JsonProcessingException into an UncheckedIOException that keeps it as the cause, because
 * the interface methods declare no checked exceptions.
 */
package com.prilevik.serialize.adapter;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prilevik.serialize.JSONAdapter;

import java.io.UncheckedIOException;
import java.util.List;

public class JacksonAdapter implements JSONAdapter {

    private final ObjectMapper mapper = new ObjectMapper();

    @Override
    public String toJsonString(Object object) {
        try {
            return mapper.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public <T> T parseObject(String text, Class<T> clazz) {
        try {
            return mapper.readValue(text, clazz);
        } catch (JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public <T> List<T> parseArray(String text, Class<T> clazz) {
        try {
            // A List collection type with clazz as element keeps the element typing that a plain
            // List.class target would lose, which would leave the elements as maps.
            return mapper.readValue(text, mapper.getTypeFactory().constructCollectionType(List.class, clazz));
        } catch (JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
    }

}
