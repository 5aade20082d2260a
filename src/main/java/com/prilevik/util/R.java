package com.prilevik.util;

import lombok.Getter;

/**
 * Response body carrying a code and a message.
 */
@Getter
public class R {

    private final int code;
    private final String msg;

    private R(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public static R error(int code, String msg) {
        return new R(code, msg);
    }

}
