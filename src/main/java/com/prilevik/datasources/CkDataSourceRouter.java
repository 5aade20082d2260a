package com.prilevik.datasources;

import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * Routes each connection to the pool keyed by the current thread's DBIndex, DB1 when none is set.
 */
public class CkDataSourceRouter extends AbstractRoutingDataSource {

    /**
     * Static, so every router reads the same per-thread key. A pooled thread keeps its key until
     * it is cleared or set again.
     */
    private static final ThreadLocal<DBIndex> DB_INDEX = new ThreadLocal<>();

    public CkDataSourceRouter(DataSource defaultTarget, Map<Object, Object> targets) {
        refresh(defaultTarget, targets);
    }

    /**
     * Takes the targets again, so keys added to the map since are resolved.
     */
    public void refresh(DataSource defaultTarget, Map<Object, Object> targets) {
        setDefaultTargetDataSource(defaultTarget);
        setTargetDataSources(targets);
        // Resolves the two maps into the ones lookups read; the setters alone change nothing the
        // router uses.
        afterPropertiesSet();
    }

    public static void setDBIndex(DBIndex dbIndex) {
        DB_INDEX.set(dbIndex);
    }

    public static DBIndex getDBIndex() {
        return DB_INDEX.get();
    }

    public static void clearDBIndex() {
        DB_INDEX.remove();
    }

    @Override
    protected Object determineCurrentLookupKey() {
        DBIndex dbIndex = getDBIndex();
        // With no key set the thread goes to DB1, so code outside any DB2 scope needs no setup.
        return dbIndex == null ? DBIndex.DB1 : dbIndex;
    }

}
