/*
 * A Spring Boot application that exercises the library. A login endpoint issues a token, and two
 * endpoints run the same paged item query, one on the router's default pool and one marked with
 * DBManager for DB2. Paging values come from PageUtil.initPageInfoByHeader, with a default
 * PageInfo when that yields null.
 */
package com.prilevik.example;

import com.prilevik.datasources.DBIndex;
import com.prilevik.datasources.annotation.DBManager;
import com.prilevik.jwt.JwtToken;
import com.prilevik.jwt.mvc.JwtMvcConfig;
import com.prilevik.util.PageUtil;

import java.util.Map;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Example application using the library: a login and one paged list per database.
 */
@SpringBootApplication
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @RestController
    public static class ItemController {

        private final JwtToken jwtToken;
        private final JdbcTemplate jdbcTemplate;

        public ItemController(JwtToken jwtToken, JdbcTemplate jdbcTemplate, JwtMvcConfig jwtMvcConfig) {
            this.jwtToken = jwtToken;
            this.jdbcTemplate = jdbcTemplate;
            // Registers /login as exempt from token checks when the controller is built, before
            // any request arrives; the list is mutable state held by the interceptor.
            jwtMvcConfig.getAuthInterceptor().getWhiteList().add("/login");
        }

        @GetMapping("/login")
        public String login(@RequestParam String user) {
            return jwtToken.generateToken(user);
        }

        @GetMapping("/db1/items")
        public Map<String, Object> db1Items() {
            return items();
        }

        /**
         * db1Items has no annotation, so it runs under the router's default key DB1; this method
         * is switched to DB2 for the length of the call.
         */
        @DBManager(dbIndex = DBIndex.DB2)
        @GetMapping("/db2/items")
        public Map<String, Object> db2Items() {
            return items();
        }

        private Map<String, Object> items() {
            PageUtil.PageInfo pageInfo = PageUtil.initPageInfoByHeader();
            // When no paging values arrive, a default PageInfo is used instead of a null
            // dereference below.
            if (pageInfo == null) pageInfo = new PageUtil.PageInfo();
            // The total is counted apart from the page query so PageUtil can derive page counts:
            // three rows with limit 2 give two pages, as the test checks.
            Long total = jdbcTemplate.queryForObject("SELECT COUNT(*) FROM item", Long.class);
            return new PageUtil<>(jdbcTemplate.queryForList("SELECT id, name FROM item ORDER BY id LIMIT ? OFFSET ?",
                    pageInfo.getLimit(), pageInfo.getStartRowNum()), total, pageInfo).initResult();
        }
    }

}
