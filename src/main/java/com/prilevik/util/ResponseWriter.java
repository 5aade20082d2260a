package com.prilevik.util;

import com.prilevik.serialize.CKJSON;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletResponse;

/**
 * Writes a body to the current request's response.
 */
public abstract class ResponseWriter {

    /**
     * Writes r as UTF-8 JSON.
     */
    public static void write(R r) throws IOException {
        HttpServletResponse response = RequestReader.attributes().getResponse();
        // Set before getWriter, because the writer's encoding is fixed by the charset set at that
        // point.
        response.setContentType(CkContentType.JSON.getTypeValue(StandardCharsets.UTF_8));
        response.getWriter().write(CKJSON.getInstance().toJsonString(r));
    }

}
