/*
 * How a QueryParameter compares the value at its path with its own value.
 */
package com.dalralin.backup.server.om.query;

public enum QueryComparisonOperator {
    EQUAL, GREATER_THAN_OR_EQUAL, LESS_THAN_OR_EQUAL, IN
}
