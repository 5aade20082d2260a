/*
 * Builds up to nine Druid connection pools, each bound to its own spring.datasource.druid.dbN
 * properties, and gathers them into one shared map keyed by DBIndex that feeds the primary
 * CkDataSourceRouter bean. DB1 is always created and must exist before the router is built; DB2 to
 * DB9 appear only when their url property is set, and each of these passes DB1 and the current map
 * to the router's refresh. The same class is an aspect: around each method annotated with
 * DBManager it sets the router's static index to the annotation's value and afterwards puts back
 * the index that was set before.
 */
package com.prilevik.datasources;

import com.alibaba.druid.pool.DruidDataSource;
import com.prilevik.datasources.annotation.DBManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.Primary;
import org.springframework.core.Ordered;

/**
 * 自动配置多数据源
 */
@Aspect
@Configuration
public class DataSourceAutoConfig implements Ordered {

    private final static Logger log = LoggerFactory.getLogger(DataSourceAutoConfig.class);
    /**
     * Filled by the bean methods as Spring creates them, so its entries depend on creation order;
     * the router is built from, and refreshed with, this same map object.
     */
    private final Map<Object, Object> targetDataSources = new HashMap<>();

    // 根据需求配置相应数量的数据源 前缀修改配置文件
    public static final String CK_PREFIX_DB1 = "spring.datasource.druid.db1";
    public static final String CK_PREFIX_DB2 = "spring.datasource.druid.db2";
    public static final String CK_PREFIX_DB3 = "spring.datasource.druid.db3";
    public static final String CK_PREFIX_DB4 = "spring.datasource.druid.db4";
    public static final String CK_PREFIX_DB5 = "spring.datasource.druid.db5";
    public static final String CK_PREFIX_DB6 = "spring.datasource.druid.db6";
    public static final String CK_PREFIX_DB7 = "spring.datasource.druid.db7";
    public static final String CK_PREFIX_DB8 = "spring.datasource.druid.db8";
    public static final String CK_PREFIX_DB9 = "spring.datasource.druid.db9";

    /**
     * Created without a condition, so a DB1 entry exists even when no db1 properties are set;
     * properties under the prefix are bound onto the returned pool after this method returns, and
     * the map holds that same instance.
     */
    @Bean
    @ConfigurationProperties(CK_PREFIX_DB1)
    public DataSource db1DataSource() {
        DruidDataSource druidDataSource = new DruidDataSource();
        targetDataSources.put(DBIndex.DB1, druidDataSource);
        return druidDataSource;
    }

    /**
     * Taking the router as a parameter makes Spring create it first so it can be refreshed here;
     * with the db2 and db3 urls both set, whichever bean is created last refreshes the router with
     * DB1, DB2 and DB3 in the map, since each bean puts its entry before calling refresh.
     */
    @Bean
    @ConfigurationProperties(CK_PREFIX_DB2)
    @ConditionalOnProperty(prefix = CK_PREFIX_DB2, name = "url")
    public DataSource db2DataSource(CkDataSourceRouter initMainDataSource) {
        DruidDataSource druidDataSource = new DruidDataSource();
        targetDataSources.put(DBIndex.DB2, druidDataSource);
        initMainDataSource.refresh((DataSource) targetDataSources.get(DBIndex.DB1), targetDataSources);
        return druidDataSource;
    }

    /**
     * Same pattern as db2DataSource: created only when the db3 url is set.
     */
    @Bean
    @ConfigurationProperties(CK_PREFIX_DB3)
    @ConditionalOnProperty(prefix = CK_PREFIX_DB3, name = "url")
    public DataSource db3DataSource(CkDataSourceRouter initMainDataSource) {
        DruidDataSource druidDataSource = new DruidDataSource();
        targetDataSources.put(DBIndex.DB3, druidDataSource);
        initMainDataSource.refresh((DataSource) targetDataSources.get(DBIndex.DB1), targetDataSources);
        return druidDataSource;
    }

    @Bean
    @ConfigurationProperties(CK_PREFIX_DB4)
    @ConditionalOnProperty(prefix = CK_PREFIX_DB4, name = "url")
    public DataSource db4DataSource(CkDataSourceRouter initMainDataSource) {
        DruidDataSource druidDataSource = new DruidDataSource();
        targetDataSources.put(DBIndex.DB4, druidDataSource);
        initMainDataSource.refresh((DataSource) targetDataSources.get(DBIndex.DB1), targetDataSources);
        return druidDataSource;
    }

    @Bean
    @ConfigurationProperties(CK_PREFIX_DB5)
    @ConditionalOnProperty(prefix = CK_PREFIX_DB5, name = "url")
    public DataSource db5DataSource(CkDataSourceRouter initMainDataSource) {
        DruidDataSource druidDataSource = new DruidDataSource();
        targetDataSources.put(DBIndex.DB5, druidDataSource);
        initMainDataSource.refresh((DataSource) targetDataSources.get(DBIndex.DB1), targetDataSources);
        return druidDataSource;
    }

    @Bean
    @ConfigurationProperties(CK_PREFIX_DB6)
    @ConditionalOnProperty(prefix = CK_PREFIX_DB6, name = "url")
    public DataSource db6DataSource(CkDataSourceRouter initMainDataSource) {
        DruidDataSource druidDataSource = new DruidDataSource();
        targetDataSources.put(DBIndex.DB6, druidDataSource);
        initMainDataSource.refresh((DataSource) targetDataSources.get(DBIndex.DB1), targetDataSources);
        return druidDataSource;
    }

    @Bean
    @ConfigurationProperties(CK_PREFIX_DB7)
    @ConditionalOnProperty(prefix = CK_PREFIX_DB7, name = "url")
    public DataSource db7DataSource(CkDataSourceRouter initMainDataSource) {
        DruidDataSource druidDataSource = new DruidDataSource();
        targetDataSources.put(DBIndex.DB7, druidDataSource);
        initMainDataSource.refresh((DataSource) targetDataSources.get(DBIndex.DB1), targetDataSources);
        return druidDataSource;
    }

    @Bean
    @ConfigurationProperties(CK_PREFIX_DB8)
    @ConditionalOnProperty(prefix = CK_PREFIX_DB8, name = "url")
    public DataSource db8DataSource(CkDataSourceRouter initMainDataSource) {
        DruidDataSource druidDataSource = new DruidDataSource();
        targetDataSources.put(DBIndex.DB8, druidDataSource);
        initMainDataSource.refresh((DataSource) targetDataSources.get(DBIndex.DB1), targetDataSources);
        return druidDataSource;
    }

    @Bean
    @ConfigurationProperties(CK_PREFIX_DB9)
    @ConditionalOnProperty(prefix = CK_PREFIX_DB9, name = "url")
    public DataSource db9DataSource(CkDataSourceRouter initMainDataSource) {
        DruidDataSource druidDataSource = new DruidDataSource();
        targetDataSources.put(DBIndex.DB9, druidDataSource);
        initMainDataSource.refresh((DataSource) targetDataSources.get(DBIndex.DB1), targetDataSources);
        return druidDataSource;
    }

    /**
     * Marked primary so a plain DataSource injection gets the router and not one of the pools;
     * DependsOn makes db1DataSource run first, since otherwise the lookup below would find no DB1
     * entry and pass null.
     */
    @Primary
    @Bean
    @DependsOn("db1DataSource")
    public CkDataSourceRouter initMainDataSource() {
        return new CkDataSourceRouter((DataSource) targetDataSources.get(DBIndex.DB1), targetDataSources);
    }


    //切换数据源的方式: 注解标注;
    @Around("@annotation(com.prilevik.datasources.annotation.DBManager)")
    public Object around(ProceedingJoinPoint point) throws Throwable {
        MethodSignature signature = (MethodSignature) point.getSignature();
        Method method = signature.getMethod(); //获取被拦截的方法
        // An annotation that names no index yields DB1.
        DBManager ds = method.getAnnotation(DBManager.class);
        // A nested annotated call puts back the outer call's index when it ends.
        DBIndex previous = CkDataSourceRouter.getDBIndex();
        CkDataSourceRouter.setDBIndex(ds.dbIndex());
        log.debug("set datasource index is " + ds.dbIndex().name());
        try {
            return point.proceed();
        } finally {
            // For an outer method on DB2 calling an inner one on DB3, the inner call saves DB2,
            // switches to DB3 and puts DB2 back; the outer call saved null and so clears the index
            // at its end.
            if (previous == null) {
                CkDataSourceRouter.clearDBIndex();
                log.debug("clean datasource index info");
            } else {
                CkDataSourceRouter.setDBIndex(previous);
            }
        }
    }

    /**
     * A lower order means higher precedence, so this advice wraps any advice with a larger order,
     * such as Spring's transaction advice at its default lowest precedence, and the index is set
     * before that advice asks for a connection.
     */
    @Override
    public int getOrder() {
        return 1;
    }


}
