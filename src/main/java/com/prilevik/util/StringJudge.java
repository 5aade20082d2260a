package com.prilevik.util;

/**
 * Null and empty-string checks shared by the utilities.
 */
public abstract class StringJudge {

    /**
     * True when every value holds something: not null and not an empty string.
     */
    public static boolean notNull(Object... values) {
        // With no arguments the loop never runs and the answer is true.
        for (Object value : values) {
            if (isNull(value)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True for null or an empty string, the opposite of notNull for one value.
     */
    public static boolean isNull(Object value) {
        // Only the exact empty string counts; a string of spaces is not empty here.
        return value == null || "".equals(value);
    }

    /**
     * True when any value is null; empty strings do not count here.
     */
    public static boolean hasNull(Object... values) {
        // With no arguments the answer is false.
        for (Object value : values) {
            if (value == null) {
                return true;
            }
        }
        return false;
    }

}
