package com.dalralin.backup.server.db;

import java.io.Serializable;

/**
 * A database instance that a data protection policy protects.
 */
public class DatabaseInstanceSpec implements Serializable {
    private static final long serialVersionUID = 1L;
}
