package com.prilevik.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.util.ClassUtils;
import org.springframework.util.StringUtils;

/**
 * Field and accessor look-ups for BeanUtil.
 */
public abstract class FieldUtil {

    /**
     * The declared fields of the class and of each superclass, the class's own first.
     */
    public static List<Field> getAllFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        // Stops at Object or at null, which interfaces return as their superclass. Subclass fields
        // come first, and a shadowed name appears once per declaring class.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            fields.addAll(Arrays.asList(c.getDeclaredFields()));
        }
        return fields;
    }

    /**
     * The public getter of the field, "get" or else "is"; null when there is none.
     */
    public static Method getMethod(Class<?> clazz, String fieldName) {
        String name = StringUtils.capitalize(fieldName);
        // get wins over is when both exist. Only public methods are found.
        Method method = ClassUtils.getMethodIfAvailable(clazz, "get" + name);
        return method != null ? method : ClassUtils.getMethodIfAvailable(clazz, "is" + name);
    }

    /**
     * The public setter of the field taking paramType; null when there is none.
     */
    public static Method setMethod(Class<?> clazz, String fieldName, Class<?> paramType) {
        // paramType must match the setter's parameter type exactly.
        return ClassUtils.getMethodIfAvailable(clazz, "set" + StringUtils.capitalize(fieldName), paramType);
    }

    /**
     * A primitive value, which arrives boxed as an Object.
     */
    public static boolean isBaseType(Object o) {
        // An object's class is never primitive, so this answers the same as isWrapperBaseType;
        // null gives false.
        return o != null && ClassUtils.isPrimitiveOrWrapper(o.getClass());
    }

    /**
     * A primitive wrapper: Integer, Long, Boolean and the like.
     */
    public static boolean isWrapperBaseType(Object o) {
        return o != null && ClassUtils.isPrimitiveWrapper(o.getClass());
    }

}
