package com.prilevik.util;

import java.nio.charset.Charset;

/**
 * Content types for mail bodies and responses.
 */
public enum CkContentType {

    TEXT("text/plain"),
    HTML("text/html"),
    JSON("application/json"),

    ;

    private final String type;

    CkContentType(String type) {
        this.type = type;
    }

    /**
     * The type with its charset, e.g. text/html;charset=UTF-8.
     */
    public String getTypeValue(Charset charset) {
        // Uses the canonical charset name, e.g. UTF_8 gives application/json;charset=UTF-8, which
        // the tests compare exactly.
        return type + ";charset=" + charset.name();
    }

}
