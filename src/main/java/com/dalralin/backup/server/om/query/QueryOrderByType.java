/*
 * The two directions, ascending or descending, in which a query result can be sorted.
 */
package com.dalralin.backup.server.om.query;

public enum QueryOrderByType {
    ASCENDING, DESCENDING
}
