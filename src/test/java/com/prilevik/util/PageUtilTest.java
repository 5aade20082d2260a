/*
 * Tests the paging helpers and the JSON response writer against a mock servlet request and
 * response, which a test binds to the current thread when the static code under test needs them.
 * Paging values come from headers or query parameters, and page indexes are clamped to the page
 * count. Result keys follow a process-wide adapter that can be set only once.
 */
package com.prilevik.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

class PageUtilTest {

    private final MockHttpServletRequest request = new MockHttpServletRequest();
    private final MockHttpServletResponse response = new MockHttpServletResponse();

    /**
     * Static helpers find the request through RequestContextHolder, so the mock pair must be bound
     * to this thread first.
     */
    private void inRequest() {
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request, response));
    }

    @AfterEach
    void leaveRequest() {
        // Clears the thread binding so a later test never sees this test's request.
        RequestContextHolder.resetRequestAttributes();
    }

    @Test
    void readsPagingFromHeadersOrQuery() {
        inRequest();
        request.addHeader("page", "2");
        request.addParameter("limit", "5");
        request.addParameter("orderBy", "modify_date");
        request.addHeader("orderRule", "asc");
        // Fields can come from either a header or a query parameter.
        assertEquals(new PageUtil.PageInfo(2, 5, "modify_date", "asc"), PageUtil.initPageInfoByHeader());

        request.removeHeader("page");
        // With no page value, no PageInfo is built; a non-numeric page also gives null.
        assertNull(PageUtil.initPageInfoByHeader());
        request.addParameter("page", "two");
        assertNull(PageUtil.initPageInfoByHeader());
    }

    @Test
    void countsAndClampsPages() {
        // 31 records at 15 per page give 3 pages, so index 9 clamps to 3, next stays at the last
        // page and previous is 2.
        PageUtil<String> page = new PageUtil<>(Collections.emptyList(), 31, 9, 15);
        assertEquals(3, page.getTotalPageCount());
        assertEquals(3, page.getPageIndex());
        assertEquals(3, page.getNextIndex());
        assertEquals(2, page.getPreviousIndex());

        // Index 0 clamps up to 1, so previous also stays at 1.
        PageUtil<String> first = new PageUtil<>(Collections.emptyList(), 30, new PageUtil.PageInfo(0, 15));
        assertEquals(2, first.getTotalPageCount());
        assertEquals(1, first.getPageIndex());
        assertEquals(1, first.getPreviousIndex());
        assertEquals(2, first.getNextIndex());
    }

    @Test
    void resultKeysComeFromTheAdapterSetOnce() {
        PageUtil<String> page = new PageUtil<>(Collections.singletonList("r"), 1, 1, 15);
        Map<String, Object> result = page.initResult();
        assertEquals(Collections.singletonList("r"), result.get("records"));
        // The total count is stored as a Long, so the expected value is 1L.
        assertEquals(1L, result.get("totalCount"));
        assertEquals(7, result.size());

        PageUtil.Adapter adapter = new PageUtil.Adapter();
        adapter.setData("rows");
        PageUtil.setAdapter(adapter);
        try {
            assertEquals(Collections.singletonList("r"), page.initResult().get("rows"));
            // Once an adapter is set, a second setAdapter call throws.
            assertThrows(RuntimeException.class, () -> PageUtil.setAdapter(new PageUtil.Adapter()));
        } finally {
            // the adapter stays set for this JVM; give back the default name for other tests
            adapter.setData("records");
        }
    }

    @Test
    void responseWriterWritesJson() throws Exception {
        inRequest();
        ResponseWriter.write(R.error(888, "未认证"));
        assertEquals("application/json;charset=UTF-8", response.getContentType());
        assertEquals("{\"code\":888,\"msg\":\"未认证\"}", response.getContentAsString());
    }

}
