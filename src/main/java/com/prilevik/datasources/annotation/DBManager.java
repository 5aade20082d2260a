/*
 * Marks a method to run against the data source named by dbIndex; runtime retention lets the
 * aspect read it reflectively.
 */
package com.prilevik.datasources.annotation;

import com.prilevik.datasources.DBIndex;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface DBManager {
    DBIndex dbIndex() default DBIndex.DB1;
}
