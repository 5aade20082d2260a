/*
 * Keys that select a routed data source; DBManager falls back to DB1.
 */
package com.prilevik.datasources;

public enum DBIndex {

    DB1,
    DB2,
    DB3,
    DB4,
    DB5,
    DB6,
    DB7,
    DB8,
    DB9,

}
