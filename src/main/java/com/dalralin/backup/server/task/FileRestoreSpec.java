package com.dalralin.backup.server.task;

import java.io.Serializable;

/**
 * What a file restore restores; its engine is in the agent.
 */
public class FileRestoreSpec implements Serializable {
    private static final long serialVersionUID = 1L;
}
