/*
 * Exercises BeanUtil on a small User bean that inherits its id from Base. It covers copying
 * properties under different rules for blanks and a filter, adding properties to a copy, and
 * turning beans into maps. It also covers a form-encoded request body and its way back, and
 * serialize and deserialize on arrays, beans, numbers and lists.
 */
package com.prilevik.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

import org.junit.jupiter.api.Test;

class BeanUtilTest {

    @Getter
    @Setter
    public static class Base {
        private String id;
    }

    @Getter
    @Setter
    public static class User extends Base {
        private String name;
        private String email;
        private String[] tags;
    }

    private static User user(String id, String name, String email) {
        User user = new User();
        user.setId(id);
        user.setName(name);
        user.setEmail(email);
        return user;
    }

    @Test
    void copyPropertiesFollowsEachRule() {
        User target = user("1", "al", "al@x");
        // The source's null id and blank name do not overwrite the target while its email does, so
        // copyProperties skips null and whitespace-only strings.
        BeanUtil.copyProperties(user(null, " ", "bo@x"), target);
        assertEquals("1", target.getId());
        assertEquals("al", target.getName());
        assertEquals("bo@x", target.getEmail());

        // With empty strings allowed the empty name overwrites, but a null still does not: id
        // stays 1.
        BeanUtil.copyPropertiesWithEmptyStr(user(null, "", null), target);
        assertEquals("1", target.getId());
        assertEquals("", target.getName());

        // The name, whose value is cy, stays empty while id 2 copies, so the predicate excludes by
        // value.
        BeanUtil.copyProperties(user("2", "cy", "cy@x"), target, "cy"::equals);
        assertEquals("2", target.getId());
        assertEquals("", target.getName());
    }

    @Test
    void injectPropAddsAndReplacesProperties() throws Exception {
        Map<String, Object> add = new HashMap<>();
        add.put("age", 30);
        add.put("name", "bob");
        // The result is a subclass of User with an added getAge reached only by reflection; it
        // still casts to User, keeps the inherited id and takes the replaced name.
        Object copy = BeanUtil.injectProp(user("1", "al", null), add);
        assertEquals(30, copy.getClass().getMethod("getAge").invoke(copy));
        assertEquals("bob", ((User) copy).getName());
        assertEquals("1", ((User) copy).getId());
    }

    @Test
    void beanToMapsListInheritedFieldsLessExcluded() {
        User user = user("1", "al", null);
        Map<String, Object> expected = new HashMap<>();
        expected.put("id", "1");
        expected.put("name", "al");
        expected.put("email", null);
        assertEquals(expected, BeanUtil.beanToHashMap(user, Collections.singletonList("tags")));
        assertEquals(expected, BeanUtil.beanToTreeMap(user, Collections.singletonList("tags")));
        assertEquals(expected, BeanUtil.beanToLinkedMap(user, Collections.singletonList("tags")));
        // Four entries, because tags counts when nothing is excluded.
        assertEquals(4, BeanUtil.beanToHashMap(user).size());
    }

    @Test
    void requestBodyRoundTrips() {
        User user = user("1", "a=l", null);
        user.setTags(new String[]{"a", "b"});
        String body = BeanUtil.beanToRequestBody(user);
        // Arrays are written in bracket form, and a null email becomes an empty value followed by
        // &.
        assertTrue(body.contains("tags=[a,b]"), body);
        assertTrue(body.contains("email=&"), body);
        User copy = new User();
        BeanUtil.requestParamToBean(body, copy);
        assertEquals("1", copy.getId());
        // The = inside the name survives the round trip, and the null email comes back as an empty
        // string rather than null.
        assertEquals("a=l", copy.getName());
        assertEquals("", copy.getEmail());
        // A value that is not a bean is written in its plain string form: 7 gives "7".
        assertEquals("7", BeanUtil.beanToRequestBody(7));
    }

    @Test
    void serializeRoundTrips() {
        // With true, an array becomes the bracketed text [a,b], which deserialize turns back into
        // a String array.
        Object tags = BeanUtil.serialize(new String[]{"a", "b"}, true);
        assertEquals("[a,b]", tags);
        assertArrayEquals(new String[]{"a", "b"}, (String[]) BeanUtil.deserialize((String) tags, String[].class));
        User copy = (User) BeanUtil.deserialize((String) BeanUtil.serialize(user("1", "al", null), true), User.class);
        assertEquals("al", copy.getName());
        // A number passes through unchanged, and with false a list comes back with the same
        // content.
        assertEquals(5, BeanUtil.serialize(5, true));
        assertEquals(Arrays.asList("x"), BeanUtil.serialize(Arrays.asList("x"), false));
        assertEquals(Arrays.asList("x", "y"), BeanUtil.deserialize((String) BeanUtil.serialize(Arrays.asList("x", "y"), true), List.class));
    }

}
