package com.dalralin.backup.server.disksafe.blockstore;

/** SHELL (to be written) */
public class BlockStoreContext {
}
