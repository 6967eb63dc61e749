/*
 * The two ways a query's conditions can be joined together.
 */
package com.dalralin.backup.server.om.query;

public enum QueryLogicalOperator {
    AND, OR
}
