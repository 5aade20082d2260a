/*
 * Copies, extends and flattens Java beans. The copyProperties variants pass Spring's copier the
 * names of source properties matching a predicate, as names to ignore. injectProp builds a cglib
 * subclass that carries extra properties. The beanTo*Map methods share putIt, which reads fields
 * through their getters. beanToRequestBody and requestParamToBean convert between beans and
 * "name=value&" strings, and serialize and deserialize agree on a String[] format.
 */
package com.prilevik.util;

import com.beust.jcommander.internal.Maps;
import com.prilevik.serialize.CKJSON;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

import net.sf.cglib.beans.BeanGenerator;
import net.sf.cglib.beans.BeanMap;

import org.apache.commons.beanutils.PropertyUtilsBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

public class BeanUtil {

    private static final Logger log = LoggerFactory.getLogger(BeanUtil.class);

    /**
     * 获取bean 中满足断言的属性name
     *
     * @param source
     * @param predicate 自定义断言
     * @return
     */
    public static String[] getNullPropertyNames(Object source, Predicate<Object> predicate) {
        final BeanWrapper src = new BeanWrapperImpl(source);
        // 获取bean中的属性描述器...
        PropertyDescriptor[] pds = src.getPropertyDescriptors();
        Set<String> emptyNames = new HashSet<>();
        for (PropertyDescriptor pd : pds) {
            Object srcValue = src.getPropertyValue(pd.getName());
            if (predicate.test(srcValue)) {
                emptyNames.add(pd.getName());
            }
        }
        String[] result = new String[emptyNames.size()];
        return emptyNames.toArray(result);
    }


    /**
     * 复制bean 属性 忽略 source 中为 NULL/""的属性
     *
     * @param source
     * @param target
     */
    public static void copyProperties(Object source, Object target) {
        // A property is left out of the copy when its value is null or its toString() is blank
        // after trimming, so "  " in the source keeps the target's current value.
        BeanUtils.copyProperties(source, target, getNullPropertyNames(source, o-> o == null || "".equals(o.toString().trim())));
    }


    /**
     * 复制bean 属性 忽略 source 中为 NULL 的属性
     *
     * @param source
     * @param target
     */
    public static void copyPropertiesWithEmptyStr(Object source, Object target) {
        // Only null values are skipped here, so an empty string in the source does overwrite the
        // target.
        BeanUtils.copyProperties(source, target, getNullPropertyNames(source, Objects::isNull));
    }

    /**
     * 复制bean 属性 自定义忽略属性的判断条件
     *
     * @param source
     * @param target
     */
    public static void copyProperties(Object source, Object target, Predicate<Object> predicate) {
        BeanUtils.copyProperties(source, target, getNullPropertyNames(source, predicate));
    }


    /**
     * 目标对象属性注入（包含继承属性）
     *
     * @param dest          目标对象
     * @param addProperties 待注入属性键值对
     * @return 注入属性后的目标对象
     */
    public static Object injectProp(Object dest, Map<String, Object> addProperties) {

        // 获取目标对象属性的拷贝
        PropertyUtilsBean propertyUtilsBean = new PropertyUtilsBean();
        PropertyDescriptor[] descriptors = propertyUtilsBean.getPropertyDescriptors(dest);
        Map<String, Class> propertyMap = Maps.newHashMap();
        for (PropertyDescriptor d : descriptors) {
            // The "class" descriptor comes from getClass() and is skipped so that no property of
            // that name is generated or copied.
            if (!"class".equalsIgnoreCase(d.getName())) {
                propertyMap.put(d.getName(), d.getPropertyType());
            }
        }

        // 加入待注入属性的类型
        addProperties.forEach((k, v) -> {
            // The runtime class of each value sets the property type, and a key already on dest
            // has its type replaced; for example, a declared Number property given an Integer
            // becomes Integer. A null value throws NullPointerException here.
            propertyMap.put(k, v.getClass());
        });

        // 重新声明一个目标对象
        DynamicBean dynamicBean = new DynamicBean(dest.getClass(), propertyMap);
        // 将目标对象中的属性拷贝到新声明的对象
        propertyMap.forEach((k, v) -> {
            try {
                // Keys about to be injected are not copied from dest, since the second loop sets
                // them and the old value may not fit the new type.
                if (!addProperties.containsKey(k)) {
                    dynamicBean.setValue(k, propertyUtilsBean.getNestedProperty(dest, k));
                }
            } catch (Exception e) {
                // A property that cannot be read or written is printed and left at the generated
                // default, while the remaining properties still copy.
                e.printStackTrace();
            }
        });

        // 注入新属性
        addProperties.forEach((k, v) -> {
            try {
                // The returned object is the generated instance, whose class extends dest's class;
                // dest is only read, never written.
                dynamicBean.setValue(k, v);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        //返回新的拷贝的Bean
        return dynamicBean.getTarget();
    }

    /**
     * desc: BeanToTreeMap
     *
     * @param param
     * @return
     */
    public static TreeMap beanToTreeMap(Object param) {
        // A TreeMap orders the field-name keys alphabetically; a null exclusive list means that no
        // field is excluded.
        TreeMap map = new TreeMap();
        putIt(param, map, null);
        return map;
    }

    /**
     * desc: BeanToTreeMap
     *
     * @param param
     * @return
     */
    public static TreeMap beanToTreeMap(Object param, List<String> exclusive) {
        TreeMap map = new TreeMap();
        putIt(param, map, exclusive);
        return map;
    }


    /**
     * desc: BeanToHashMap
     *
     * @param param
     * @return
     */
    public static Map beanToHashMap(Object param) {
        Map map = new HashMap();
        putIt(param, map, null);
        return map;
    }

    /**
     * desc: BeanToHashMap
     *
     * @param param
     * @return
     */
    public static Map beanToHashMap(Object param, List<String> exclusive) {
        Map map = new HashMap();
        putIt(param, map, exclusive);
        return map;
    }

    /**
     * desc: 这里定义为链表hashMap  比如Header设置啊什么的可能更关注顺序
     *
     * @param param
     * @return
     */
    public static Map beanToLinkedMap(Object param) {
        Map map = new LinkedHashMap<>();
        putIt(param, map, null);
        return map;
    }

    /**
     * desc: 这里定义为链表hashMap  比如Header设置啊什么的可能更关注顺序
     *
     * @param param
     * @return
     */
    public static Map beanToLinkedMap(Object param, List<String> exclusive) {
        Map map = new LinkedHashMap<>();
        putIt(param, map, exclusive);
        return map;
    }

    public static String beanToRequestBody(Object param) {
        return beanToRequestBody(param, true, null);
    }

    public static String beanToRequestBody(Object param, boolean ifContainNull, List<String> exclusive) {
        // For a Map, each value is cast to String, so non-String values throw ClassCastException.
        // This branch ignores exclusive and keeps the trailing '&'; for example, {a=1, b=null}
        // gives "a=1&b=&" in the map's key order.
        if (param instanceof Map) {
            Map map = (Map) param;
            StringBuilder sb = new StringBuilder();
            map.keySet().forEach((e1) -> {
                String value = (String) map.get(e1);
                if (StringJudge.notNull(value)) {
                    sb.append(MessageFormat.format("{0}={1}&", e1, value));
                } else {
                    if (ifContainNull) {
                        sb.append(MessageFormat.format("{0}=&", e1));
                    }
                }
            });
            return sb.toString();
        }
        if (FieldUtil.isBaseType(param)) {
            return param.toString();
        }
        Class<?> clazz = param.getClass();
        List<Field> fields = FieldUtil.getAllFields(clazz);
        StringBuilder sb = new StringBuilder();
        for (Field field : fields) {
            String fieldName = field.getName();
            Method getMethod = FieldUtil.getMethod(clazz, fieldName);
            try {
                // The getter runs before the exclusion check, so excluded fields are still read.
                // Any exception from lookup, invocation or formatting is logged at debug and skips
                // only that field.
                Object value = getMethod.invoke(param);
                if (exclusive != null && exclusive.contains(fieldName)) {
                    continue;
                }
                if (StringJudge.notNull(value)) {
                    // Values go through serialize(value, true), so collections, arrays and objects
                    // become JSON. String.valueOf keeps MessageFormat from formatting numbers by
                    // locale, so 1000 stays "1000" rather than "1,000". No URL encoding is
                    // applied.
                    sb.append(MessageFormat.format("{0}={1}&", fieldName, String.valueOf(serialize(value, true))));
                } else if (ifContainNull && StringJudge.isNull(value)) {
                    sb.append(MessageFormat.format("{0}=&", fieldName));
                }
            } catch (Exception e) {
                log.debug("error convert bean: {} {}", param.getClass().getName(), e);
            }
        }
        if (sb.length() > 0) {
            // Drops the final '&': fields a=1 and b=null give "a=1&b=" with ifContainNull and
            // "a=1" without it.
            return sb.substring(0, sb.length() - 1);
        } else {
            return sb.toString();
        }
    }

    /**
     * desc: put 属性
     *
     * @param param 需要转map的任意对象
     * @param map   map容器
     */
    static void putIt(Object param, Map map, List<String> exclusive) {
        // Returns without adding entries when StringJudge.isNull accepts the bean.
        if (StringJudge.isNull(param)) {
            return;
        }

        Class<?> clazz = param.getClass();
        List<Field> fields = FieldUtil.getAllFields(clazz);
        for (Field field : fields) {
            String key = field.getName();
            try {
                Method method = FieldUtil.getMethod(clazz, key);
                // As in beanToRequestBody, the getter runs before the exclusion check. Null values
                // are stored as entries, and a field whose getter fails is logged at debug and
                // left out.
                Object value = method.invoke(param);
                if (exclusive != null && exclusive.contains(key)) {
                    continue;
                }
                map.put(key, value);
            } catch (Exception e) {
                log.debug("error convert bean: {}, {}", param.getClass().getName(), e.toString());
            }
        }
    }

    public static void requestParamToBean(String params, Object obj) {
        // Returns without changes when StringJudge.hasNull accepts either argument.
        if (StringJudge.hasNull(params, obj)) {
            return;
        }
        Class<?> aClass = obj.getClass();
        String[] paramArr = params.split("&");
        Arrays.stream(paramArr).forEach(e -> {
            // Splits at the first '=' only, so a value may contain '='; no URL decoding is applied.
            String[] p = e.split("=", 2);
            String fieldName = p[0];
            String value = p.length > 1 ? p[1] : "";
            // The setter is looked up by name with a String parameter type and receives the raw
            // text. A piece without '=', such as "flag", passes the empty string. An invoke
            // failure is logged at info, and later pairs still apply.
            Method method = FieldUtil.setMethod(aClass, fieldName, String.class);
            try {
                method.invoke(obj, value);
            } catch (Exception exception) {
                log.info("fieldName can`t be find, {} in {}", fieldName, aClass.getSimpleName());
            }
        });
    }

    /**
     * 复杂对象转String存储
     *
     * @param o
     * @return 基础类型及String原样返回, 复杂类型转换为json
     * @title serialize
     */
    public static Object serialize(Object o, boolean includeArrays) {
        // Collections are returned unchanged unless includeArrays is true. Arrays are not
        // Collections, so they become JSON either way.
        if (o instanceof Collection && !includeArrays) return o;
        // Values FieldUtil reports as base or wrapper types, and Strings, are returned as they are
        // rather than as JSON.
        if (FieldUtil.isBaseType(o) || FieldUtil.isWrapperBaseType(o) || o instanceof String) {
            return o;
        }
        String result = CKJSON.getInstance().toJsonString(o);
        // String[] 转换为字符串时去掉元素两侧的引号, 以便 deserialize 按","分割还原成数组
        if (o instanceof String[]) {
            // For example, JSON ["a","b"] becomes [a,b], which deserialize splits back into
            // {"a","b"}. An element that itself contains a comma comes back as two elements.
            result = result.replaceAll("(\\[\")", "[").replaceAll("(\"])", "]").replaceAll("(\",\")", ",");
        }
        return result;
    }


    /**
     * 字符串还原为指定类型的对象
     *
     * @title deserialize
     */
    public static Object deserialize(String value, Class<?> clazz) {
        if(value == null) {
            return null;
        }
        // Any other array class is rebuilt by cutting the first and last characters and splitting
        // on ",". For example, "[a,b]" gives {"a","b"}, so the result is a String[] whatever
        // clazz's component type.
        if(Collection.class.isAssignableFrom(clazz)) {
            // The element type is not known here, so elements keep their plain JSON types.
            return CKJSON.getInstance().parseArray(value, Object.class);
        } else if(clazz.isArray()) {
            // 去掉首尾的方括号后按","分割还原成数组
            return value.substring(1).substring(0,value.length()-2).split(",");
        } else if (clazz == String.class) {
            return clazz.cast(value);
        } else {
            return CKJSON.getInstance().parseObject(value, clazz);
        }
    }

    /**
     * Holds a cglib-generated bean and a BeanMap over it, so that injectProp can read and write
     * properties by name.
     */
    private static class DynamicBean {
        private Object target;
        private BeanMap beanMap;

        public DynamicBean(Class superclass, Map<String, Class> propertyMap) {
            this.target = generateBean(superclass, propertyMap);
            this.beanMap = BeanMap.create(this.target);
        }

        /**
         * @param property 需要注入的属性名
         * @param value    属性值
         */
        public void setValue(String property, Object value) {
            beanMap.put(property, value);
        }

        /**
         * @param property 属性名
         * @return 属性值
         */
        public Object getValue(String property) {
            return beanMap.get(property);
        }

        public Object getTarget() {
            return this.target;
        }

        /**
         * 根据属性生成bean
         *
         * @param superclass  继承
         * @param propertyMap 属性值
         * @return
         */
        private Object generateBean(Class superclass, Map<String, Class> propertyMap) {
            BeanGenerator generator = new BeanGenerator();
            if (null != superclass) {
                // 支持继承类属性拷贝
                generator.setSuperclass(superclass);
            }
            BeanGenerator.addProperties(generator, propertyMap);
            // addProperties gives the generated class one property per map entry, with the mapped
            // type. create() returns a new instance, extending superclass when one is given.
            return generator.create();
        }

    }

}
