package com.dalralin.backup.server.om.query;

import java.io.Serializable;

/**
 * A condition of a query: the value at a property path (such as "id.taskExecutionContext")
 * compared with a value.
 */
public class QueryParameter<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String path;
    private final String name;
    private final T value;
    private final QueryComparisonOperator operator;

    public QueryParameter(String path, String name, T value, QueryComparisonOperator operator) {
        this.path = path;
        this.name = name;
        this.value = value;
        this.operator = operator;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public T getValue() {
        return value;
    }

    public QueryComparisonOperator getOperator() {
        return operator;
    }
}
