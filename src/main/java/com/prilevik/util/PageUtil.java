/*
 * Builds the result of a paged query. A PageUtil instance holds one page of records and the total
 * count, derives the page count, clamps the current page and computes the pages before and after
 * it. initResult packs these values into a map whose key names come from one static Adapter shared
 * by all instances; setAdapter may replace that Adapter once. PageInfo carries the requested page,
 * limit and ordering, and initPageInfoByHeader fills one from the current request. The static
 * getStartOfPage and getEndOfPage turn a page number and a page size into row bounds.
 */
package com.prilevik.util;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/***
 * 构造方法用于操作分页的工具类
 * */
@SuppressWarnings("unchecked")
public class PageUtil<T> {

    /* 查询参数样例: page=2&limit=2&orderBy=modify_date&orderRule=asc
    *
    * initResult 返回的参数(默认键名), records 是返回的数据, previousIndex:上一页页码、 nextIndex:下一页页码 pageIndex:当前页码 pageSize:一页数据条数 totalCount:总查询数 totalPageCount:总页数
    * */

    //初始化适配器时候的lock 只允许设置一次
    private static boolean adapterInited = false;

    /**
     * Shared by every PageUtil and read by initResult on each call. Until setAdapter runs, the
     * default key names in Adapter are used.
     */
    private static Adapter adapter = new Adapter();

    /**
     * Holds the seven key names that initResult writes. If two of them are equal, the later put in
     * initResult overwrites the earlier value under that key.
     */
    public static class Adapter {

        private String data = "records";
        private String  currPage = "pageIndex";
        private String  totalPages = "totalPageCount";
        private String  totalRecords = "totalCount";
        private String  pageSize = "pageSize";
        private String  prePage = "previousIndex";
        private String  nextPage = "nextIndex";

        public Adapter() {
        }

        public String getData() {
            return this.data;
        }

        public String getCurrPage() {
            return this.currPage;
        }

        public String getTotalPages() {
            return this.totalPages;
        }

        public String getTotalRecords() {
            return this.totalRecords;
        }

        public String getPageSize() {
            return this.pageSize;
        }

        public String getPrePage() {
            return this.prePage;
        }

        public String getNextPage() {
            return this.nextPage;
        }

        public void setData(String data) {
            this.data = data;
        }

        public void setCurrPage(String currPage) {
            this.currPage = currPage;
        }

        public void setTotalPages(String totalPages) {
            this.totalPages = totalPages;
        }

        public void setTotalRecords(String totalRecords) {
            this.totalRecords = totalRecords;
        }

        public void setPageSize(String pageSize) {
            this.pageSize = pageSize;
        }

        public void setPrePage(String prePage) {
            this.prePage = prePage;
        }

        public void setNextPage(String nextPage) {
            this.nextPage = nextPage;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof Adapter)) return false;
            final Adapter other = (Adapter) o;
            // A subclass that overrides canEqual can refuse to equal a plain Adapter, which keeps
            // equals symmetric in both directions.
            if (!other.canEqual(this)) return false;
            final Object this$data = this.getData();
            final Object other$data = other.getData();
            // Compares with nulls in mind: two null names count as equal, while a null and a
            // non-null name do not.
            if (this$data == null ? other$data != null : !this$data.equals(other$data)) return false;
            final Object this$currPage = this.getCurrPage();
            final Object other$currPage = other.getCurrPage();
            if (this$currPage == null ? other$currPage != null : !this$currPage.equals(other$currPage)) return false;
            final Object this$totalPages = this.getTotalPages();
            final Object other$totalPages = other.getTotalPages();
            if (this$totalPages == null ? other$totalPages != null : !this$totalPages.equals(other$totalPages))
                return false;
            final Object this$totalRecords = this.getTotalRecords();
            final Object other$totalRecords = other.getTotalRecords();
            if (this$totalRecords == null ? other$totalRecords != null : !this$totalRecords.equals(other$totalRecords))
                return false;
            final Object this$pageSize = this.getPageSize();
            final Object other$pageSize = other.getPageSize();
            if (this$pageSize == null ? other$pageSize != null : !this$pageSize.equals(other$pageSize)) return false;
            final Object this$prePage = this.getPrePage();
            final Object other$prePage = other.getPrePage();
            if (this$prePage == null ? other$prePage != null : !this$prePage.equals(other$prePage)) return false;
            final Object this$nextPage = this.getNextPage();
            final Object other$nextPage = other.getNextPage();
            if (this$nextPage == null ? other$nextPage != null : !this$nextPage.equals(other$nextPage)) return false;
            return true;
        }

        protected boolean canEqual(Object other) {
            return other instanceof Adapter;
        }

        @Override
        public int hashCode() {
            // Each name is folded in as result times 59 plus its hashCode, with 43 standing in for
            // null, so Adapters that are equal also hash alike.
            final int PRIME = 59;
            int result = 1;
            final Object $data = this.getData();
            result = result * PRIME + ($data == null ? 43 : $data.hashCode());
            final Object $currPage = this.getCurrPage();
            result = result * PRIME + ($currPage == null ? 43 : $currPage.hashCode());
            final Object $totalPages = this.getTotalPages();
            result = result * PRIME + ($totalPages == null ? 43 : $totalPages.hashCode());
            final Object $totalRecords = this.getTotalRecords();
            result = result * PRIME + ($totalRecords == null ? 43 : $totalRecords.hashCode());
            final Object $pageSize = this.getPageSize();
            result = result * PRIME + ($pageSize == null ? 43 : $pageSize.hashCode());
            final Object $prePage = this.getPrePage();
            result = result * PRIME + ($prePage == null ? 43 : $prePage.hashCode());
            final Object $nextPage = this.getNextPage();
            result = result * PRIME + ($nextPage == null ? 43 : $nextPage.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "PageUtil.Adapter(data=" + this.getData() + ", currPage=" + this.getCurrPage() + ", totalPages=" + this.getTotalPages() + ", totalRecords=" + this.getTotalRecords() + ", pageSize=" + this.getPageSize() + ", prePage=" + this.getPrePage() + ", nextPage=" + this.getNextPage() + ")";
        }
    }

    /**
     * Synchronized so that two threads cannot both pass the adapterInited check. The null check
     * runs after the flag check, so a null argument throws without setting the flag, and a later
     * valid call still succeeds. Once one call succeeds, every later call throws.
     */
    public synchronized static void setAdapter(Adapter adapter) {
        if(adapterInited) throw new RuntimeException("adaptor has bean inited...");
        if(adapter == null) throw new RuntimeException("adaptor must be not null...");
        PageUtil.adapter = adapter;
        adapterInited = true;
    }

    /**
     * Requested page as a 1-based number, plus the page size and an optional order column and
     * direction. The defaults are page 1, limit 15 and no ordering.
     */
    public static class PageInfo {
        private long page = 1L;
        private long limit = 15L;
        private String orderBy;
        private String orderRule;

        public PageInfo() {
        }

        public PageInfo(long page, long limit) {
            this.page = page;
            this.limit = limit;
        }

        public PageInfo(long page, long limit, String orderBy, String orderRule) {
            this.page = page;
            this.limit = limit;
            this.orderBy = orderBy;
            this.orderRule = orderRule;
        }

        /**
         * Zero-based offset of the first row: page 3 with limit 15 gives 30.
         */
        public long getStartRowNum() {
            return getStartOfPage(this.page, this.limit);
        }

        /**
         * Gives the same value as getEndOfPage: page 3 with limit 15 gives 45.
         */
        public long getEndRowNum() {
            return this.page * this.limit;
        }

        public long getPage() {
            return this.page;
        }

        public long getLimit() {
            return this.limit;
        }

        public String getOrderBy() {
            return this.orderBy;
        }

        public String getOrderRule() {
            return this.orderRule;
        }

        public void setPage(long page) {
            this.page = page;
        }

        public void setLimit(long limit) {
            this.limit = limit;
        }

        public void setOrderBy(String orderBy) {
            this.orderBy = orderBy;
        }

        public void setOrderRule(String orderRule) {
            this.orderRule = orderRule;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof PageInfo)) return false;
            final PageInfo other = (PageInfo) o;
            if (!other.canEqual(this)) return false;
            // page and limit are primitives, so they are compared by value; the two order strings
            // use the same null-aware comparison as Adapter.
            if (this.getPage() != other.getPage()) return false;
            if (this.getLimit() != other.getLimit()) return false;
            final Object this$orderBy = this.getOrderBy();
            final Object other$orderBy = other.getOrderBy();
            if (this$orderBy == null ? other$orderBy != null : !this$orderBy.equals(other$orderBy)) return false;
            final Object this$orderRule = this.getOrderRule();
            final Object other$orderRule = other.getOrderRule();
            if (this$orderRule == null ? other$orderRule != null : !this$orderRule.equals(other$orderRule))
                return false;
            return true;
        }

        protected boolean canEqual(Object other) {
            return other instanceof PageInfo;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final long $page = this.getPage();
            // Folds the 64-bit page into 32 bits by XORing its high half into the low half, the
            // same mixing that Long.hashCode uses.
            result = result * PRIME + (int) ($page >>> 32 ^ $page);
            final long $limit = this.getLimit();
            result = result * PRIME + (int) ($limit >>> 32 ^ $limit);
            final Object $orderBy = this.getOrderBy();
            result = result * PRIME + ($orderBy == null ? 43 : $orderBy.hashCode());
            final Object $orderRule = this.getOrderRule();
            result = result * PRIME + ($orderRule == null ? 43 : $orderRule.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "PageUtil.PageInfo(page=" + this.getPage() + ", limit=" + this.getLimit() + ", orderBy=" + this.getOrderBy() + ", orderRule=" + this.getOrderRule() + ")";
        }
    }

    private PageInfo pageInfo = new PageInfo();

    /**
     * These read the default PageInfo just created above, giving 1 and 15. Both constructors then
     * overwrite them.
     */
    private long pageIndex = pageInfo.getPage();
    private long pageSize = pageInfo.getLimit();
    private long totalCount = 0;
    private long totalPageCount;
    private List<T> records = null;

    /**
     * Replaces only the stored PageInfo. pageIndex, pageSize and totalPageCount are not
     * recomputed.
     */
    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public PageUtil(List<T> records, long totalCount, long pageIndex, long pageSize) {
        // Ceiling division. With totalCount 23 and pageSize 10, 23/10 gives 2, then 23 > 20 raises
        // it to 3. A totalCount of 20 stays at 2, and 0 stays at 0. pageSize must be nonzero,
        // because the long division throws ArithmeticException on zero.
        this.totalPageCount = totalCount / pageSize;
        this.totalPageCount = totalCount > (this.totalPageCount * pageSize) ? (this.totalPageCount + 1) : this.totalPageCount;
        this.setRecords(records);
        this.setTotalCount(totalCount);
        // totalPageCount is set before this call because setPageIndex clamps against it. Done in
        // the reverse order, it would clamp against the default of 0.
        this.setPageIndex(pageIndex);
        this.setPageSize(pageSize);
    }

    public PageUtil(List<T> records, long totalCount, PageInfo pageInfo) {
        // The same ceiling division, using the PageInfo limit. Only page and limit are copied; the
        // PageInfo object and its ordering fields are not kept.
        this.totalPageCount = totalCount / pageInfo.getLimit();
        this.totalPageCount = totalCount > (this.totalPageCount * pageInfo.getLimit()) ? (this.totalPageCount + 1) : this.totalPageCount;
        this.setRecords(records);
        this.setTotalCount(totalCount);
        this.setPageIndex(pageInfo.getPage());
        this.setPageSize(pageInfo.getLimit());
    }

    /**
     * Builds a new HashMap on each call with the key names the shared Adapter has at that moment.
     * If the Adapter passed to setAdapter is later changed through its setters, the new names
     * appear in later calls. The records list is stored as given.
     */
    public Map<String, Object> initResult() {
        Map<String, Object> map = new HashMap<>();
        map.put(adapter.getData(), this.getRecords());
        map.put(adapter.getPageSize(), this.getPageSize());
        map.put(adapter.getCurrPage(), this.getPageIndex());
        map.put(adapter.getNextPage(), this.getNextIndex());
        map.put(adapter.getPrePage(), this.getPreviousIndex());
        map.put(adapter.getTotalRecords(), this.getTotalCount());
        map.put(adapter.getTotalPages(), this.getTotalPageCount());
        return map;
    }

    public long getTotalPageCount() {
        return totalPageCount;
    }

    /**
     * Zero-based start offset: page 2 with size 10 gives 10. Page 1, and any page below 1, gives
     * 0.
     */
    public static long getStartOfPage(long pageIndex, long pageSize) {
        return (pageIndex - 1) >= 0 ? (pageIndex - 1) * pageSize : 0;
    }

    /**
     * No lower clamp: page 2 with size 10 gives 20, and page 0 gives 0.
     */
    public static long getEndOfPage(long pageIndex, long pageSize) {
        return pageIndex * pageSize;
    }

    /**
     * Capped at the page count, so on the last page this returns that same page: page 3 of 3 gives
     * 3.
     */
    public long getNextIndex() {
        return Math.min(this.getPageIndex() + 1, this.getTotalPageCount());
    }

    /**
     * Floored at 1, so page 1 and page 2 both give 1.
     */
    public long getPreviousIndex() {
        return Math.max((this.getPageIndex() - 1), 1);
    }

    public long getPageSize() {
        return pageSize;
    }

    public void setPageSize(long pageSize) {
        this.pageSize = pageSize;
    }

    public List<T> getRecords() {
        return records;
    }

    public void setRecords(List<T> records) {
        this.records = records;
    }

    // 返回页码，页码从1开始
    public long getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(long pageIndex) {
        // Every value at or below 1, including 0 and negatives, becomes 1.
        if (pageIndex <= 1) {
            this.pageIndex = 1;
        } else {
            // Larger values are capped at totalPageCount, so asking for page 9 of 4 gives 4.
            this.pageIndex = Math.min(this.getTotalPageCount(), pageIndex);
        }
    }

    public long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * Uses the parameter names page, limit, orderBy and orderRule, the ones in the sample query at
     * the top of the class.
     */
    public static PageInfo initPageInfoByHeader() {
        return initPageInfoByHeader("page", "limit", "orderBy", "orderRule");
    }

    public static PageInfo initPageInfoByHeader(String pageKeyName, String limitKeyName, String orderByName, String orderRuleName) {
        PageInfo pageInfo;
        HttpServletRequest request = RequestReader.getRequest();
        String page = TokenTake.getToken(request, pageKeyName), limit = TokenTake.getToken(request, limitKeyName), orderBy = TokenTake.getToken(request, orderByName), orderRule = TokenTake.getToken(request, orderRuleName);
        // Only page and limit go through StringJudge.notNull. orderBy and orderRule are not
        // checked and go into the PageInfo as read.
        if (StringJudge.notNull(page, limit)) {
            try {
                // A value such as "abc" makes Long.parseLong throw, and the catch turns that into
                // a null result. Parsed numbers get no range check, so a page of 0 or a negative
                // limit is accepted.
                pageInfo = new PageInfo(Long.parseLong(page), Long.parseLong(limit), orderBy, orderRule);
            } catch (Exception e) {
                return null;
            }
            return pageInfo;
        }
        return null;
    }

    @Override
    public String toString() {
        // The braces are quoted as '{' and '}' so that MessageFormat prints them literally. The
        // long values go through MessageFormat's locale number format, so 12345 can print as
        // 12,345. records prints through the list's own toString.
        return MessageFormat.format("PageUtil'{'pageIndex={0}, pageSize={1}, totalCount={2}, totalPageCount={3}, records={4}'}'", pageIndex, pageSize, totalCount, totalPageCount, records);
    }

}
