package com.prilevik.util;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Reaches the current request from any code running inside it.
 */
public abstract class RequestReader {

    /**
     * Throws IllegalStateException outside a request.
     */
    public static HttpServletRequest getRequest() {
        return attributes().getRequest();
    }

    /**
     * Package-private so ResponseWriter can reach the response too. The cast fails when the bound
     * attributes are not servlet ones.
     */
    static ServletRequestAttributes attributes() {
        return (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();
    }

}
