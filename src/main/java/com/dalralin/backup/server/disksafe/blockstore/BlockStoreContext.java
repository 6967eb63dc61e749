package com.dalralin.backup.server.disksafe.blockstore;

/** What the block stores of one server share; they need nothing shared yet beyond the process-wide SQLite settings. */
public class BlockStoreContext {
}
