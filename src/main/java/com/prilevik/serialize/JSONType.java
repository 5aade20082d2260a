package com.prilevik.serialize;

/**
 * The JSON libraries an adapter exists for.
 */
public enum JSONType {

    /**
     * CKJSON picks by InitStrategy order, not by the order here.
     */
    FASTJSON,
    GSON,
    JACKSON,

}
