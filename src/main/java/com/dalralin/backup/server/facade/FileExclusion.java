package com.dalralin.backup.server.facade;

import java.io.Serializable;

/**
 * A rule that leaves files out of a data protection policy.
 */
public class FileExclusion implements Serializable {
    private static final long serialVersionUID = 1L;
}
