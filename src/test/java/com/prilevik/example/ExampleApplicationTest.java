/*
 * Runs the example application on a random port and drives it over HTTP. It checks that requests
 * without a valid token get the JSON refusal, that a login token reads paged rows from each
 * database and comes back renewed in the Authorization header, and that a black-listed URI answers
 * with an empty body. One test calls the controller directly to check DB2 routing in annotated
 * calls, including a nested one, and the thread's return to DB1 afterwards. The assertions expect
 * three items in DB1 and two in DB2.
 */
package com.prilevik.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prilevik.datasources.DBIndex;
import com.prilevik.datasources.annotation.DBManager;
import com.prilevik.jwt.JwtToken;
import com.prilevik.jwt.mvc.JwtMvcConfig;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.annotation.Import;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * The library's jobs as an application runs them: over real HTTP through the example application.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@Import(ExampleApplicationTest.Db2Count.class)
class ExampleApplicationTest {

    /**
     * An annotated method that calls another annotated method before its own query.
     */
    static class Db2Count {

        private final ExampleApplication.ItemController itemController;
        private final JdbcTemplate jdbcTemplate;

        Db2Count(ExampleApplication.ItemController itemController, JdbcTemplate jdbcTemplate) {
            this.itemController = itemController;
            this.jdbcTemplate = jdbcTemplate;
        }

        /**
         * The inner db2Items call is itself annotated, and the count after it must still come from
         * DB2, so leaving the inner call must not drop the thread back to DB1.
         */
        @DBManager(dbIndex = DBIndex.DB2)
        public Long afterNestedCall() {
            itemController.db2Items();
            return jdbcTemplate.queryForObject("SELECT COUNT(*) FROM item", Long.class);
        }
    }

    /**
     * The exact body expected for a refused request; it is compared as a whole string, so field
     * order and spacing matter.
     */
    private static final String UNAUTHENTICATED = "{\"code\":888,\"msg\":\"未认证\"}";

    @Autowired
    TestRestTemplate rest;

    @Autowired
    JwtToken jwtToken;

    @Autowired
    JwtMvcConfig jwtMvcConfig;

    @Autowired
    ExampleApplication.ItemController itemController;

    @Autowired
    Db2Count db2Count;

    private ResponseEntity<String> get(String uri, String token) {
        HttpHeaders headers = new HttpHeaders();
        // A null token sends no Authorization header at all, which is the missing-token case.
        if (token != null) headers.set("Authorization", token);
        return rest.exchange(uri, HttpMethod.GET, new HttpEntity<>(headers), String.class);
    }

    @Test
    void requestWithoutValidTokenIsRefused() {
        for (String token : new String[]{null, "not-a-token"}) {
            ResponseEntity<String> response = get("/db1/items", token);
            assertEquals(UNAUTHENTICATED, response.getBody());
            // Matches what CkContentType.JSON yields with UTF-8.
            assertEquals("application/json;charset=UTF-8", response.getHeaders().getContentType().toString());
        }
    }

    @Test
    void loginTokenListsEachDatabasePagedAndIsRefreshed() {
        String token = rest.getForObject("/login?user=alice", String.class);

        // Page 2 with limit 2 over three DB1 rows leaves only the third row, and three rows at two
        // per page give totalPageCount 2.
        ResponseEntity<String> db1 = get("/db1/items?page=2&limit=2", token);
        assertTrue(db1.getBody().contains("\"records\":[{\"ID\":3,\"NAME\":\"db1-cherry\"}]"), db1.getBody());
        assertTrue(db1.getBody().contains("\"totalPageCount\":2"), db1.getBody());
        // The response must carry a new token in its Authorization header, and that token must
        // verify.
        assertTrue(jwtToken.validateToken(db1.getHeaders().getFirst("Authorization")));

        HttpHeaders headers = new HttpHeaders();
        headers.set("Authorization", token);
        // Here the paging values go in headers instead of query parameters; page 1 with limit 1
        // returns only the first DB2 row, while totalCount still reports both.
        headers.set("page", "1");
        headers.set("limit", "1");
        String db2 = rest.exchange("/db2/items", HttpMethod.GET, new HttpEntity<>(headers), String.class).getBody();
        assertTrue(db2.contains("\"records\":[{\"ID\":1,\"NAME\":\"db2-red\"}]"), db2);
        assertTrue(db2.contains("\"totalCount\":2"), db2);
    }

    @Test
    void blackListedUriIsRefusedWithEmptyBody() {
        String token = rest.getForObject("/login?user=alice", String.class);
        List<String> blackList = jwtMvcConfig.getAuthInterceptor().getBlackList();
        blackList.add("/db1/items");
        // The URI is removed in finally because the list belongs to the running application and
        // would go on refusing this URI in later tests.
        try {
            assertNull(get("/db1/items", token).getBody());
        } finally {
            blackList.remove("/db1/items");
        }
    }

    @Test
    void annotatedMethodsRunOnDb2AndTheThreadReturnsToDb1() {
        // The controller is called directly, not over HTTP, so a mock request is bound to the
        // thread for PageUtil's header read and reset afterwards so it does not leak into other
        // tests.
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(new MockHttpServletRequest()));
        try {
            assertEquals(3L, itemController.db1Items().get("totalCount"));
            Map<String, Object> db2 = itemController.db2Items();
            assertEquals(2L, db2.get("totalCount"));
            assertEquals("db2-red", ((List<Map<String, Object>>) db2.get("records")).get(0).get("NAME"));
            // Each DB1 count after a DB2 call shows that leaving the annotated method returns the
            // thread to DB1.
            assertEquals(3L, itemController.db1Items().get("totalCount"));
            assertEquals(2L, db2Count.afterNestedCall());
            assertEquals(3L, itemController.db1Items().get("totalCount"));
        } finally {
            RequestContextHolder.resetRequestAttributes();
        }
    }

}
