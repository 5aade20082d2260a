/*
 * Checks each of the three adapters directly, first writing a Lombok bean and reading it back,
 * then reading a JSON array into typed elements. It then checks which library the CKJSON facade
 * picked, and ends with ArrayUtil's conversions between strings and arrays.
 */
package com.prilevik.serialize;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.prilevik.serialize.adapter.FastJsonAdapter;
import com.prilevik.serialize.adapter.GsonAdapter;
import com.prilevik.serialize.adapter.JacksonAdapter;
import com.prilevik.util.ArrayUtil;

import java.util.Arrays;
import java.util.List;

import lombok.Data;

import org.junit.jupiter.api.Test;

class JSONAdapterTest {

    @Data
    public static class Point {
        private int x;
        private String name;
    }

    private static Point point(String name, int x) {
        Point p = new Point();
        p.setName(name);
        p.setX(x);
        return p;
    }

    @Test
    void eachAdapterWritesAndReadsBack() {
        for (JSONAdapter adapter : new JSONAdapter[]{new FastJsonAdapter(), new GsonAdapter(), new JacksonAdapter()}) {
            String json = adapter.toJsonString(point("a", 1));
            assertEquals(point("a", 1), adapter.parseObject(json, Point.class), json);
            // Element equality here proves the adapter built Point objects and not maps; List
            // equals holds across list implementations.
            List<Point> list = adapter.parseArray("[{\"name\":\"a\",\"x\":1},{\"name\":\"b\",\"x\":2}]", Point.class);
            assertEquals(Arrays.asList(point("a", 1), point("b", 2)), list);
        }
    }

    @Test
    void facadePrefersFastjson() {
        // fastjson alone orders fields by name; Gson and Jackson keep the declared order
        assertEquals("{\"name\":\"a\",\"x\":1}", CKJSON.getInstance().toJsonString(point("a", 1)));
    }

    @Test
    void arrayUtilSplitsAndJoins() {
        assertArrayEquals(new Integer[]{1, 2, 3}, ArrayUtil.string2Array(Integer.class, "[1,2,3]"));
        assertEquals("[\"a\",2]", ArrayUtil.array2String(new Object[]{"a", 2}));
        // Brackets are optional in the one-argument form: both inputs give the same array.
        assertArrayEquals(new String[]{"a", "b"}, ArrayUtil.string2Array("[a,b]"));
        assertArrayEquals(new String[]{"a", "b"}, ArrayUtil.string2Array("a,b"));
    }

}
