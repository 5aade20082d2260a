package com.prilevik.util;

import javax.servlet.http.HttpServletRequest;

/**
 * Reads values a client sends with a request.
 */
public abstract class TokenTake {

    /**
     * The Authorization header, in which the token comes and a refreshed one goes back.
     */
    public static String getToken(HttpServletRequest request) {
        return request.getHeader("Authorization");
    }

    /**
     * The header of that name, or else the request parameter of that name.
     */
    public static String getToken(HttpServletRequest request, String name) {
        String value = request.getHeader(name);
        // Any non-null header wins over the parameter, even an empty one.
        return value != null ? value : request.getParameter(name);
    }

}
