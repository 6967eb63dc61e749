/*
 * Holds block store statistics value types as nested classes; HeaderStats is an immutable pair
 * fixed at construction.
 */
package com.dalralin.backup.server.disksafe.blockstore;

public class StoreStats {
    /** the block counts a block store keeps in its header */
    public static class HeaderStats {
        private final long blocksInStore;
        /**
         * Total bytes of the blocks, next to their count in blocksInStore.
         */
        private final long blockBytesInStore;

        public HeaderStats(long blocksInStore, long blockBytesInStore) {
            this.blocksInStore = blocksInStore;
            this.blockBytesInStore = blockBytesInStore;
        }

        public long getBlocksInStore() {
            return blocksInStore;
        }

        public long getBlockBytesInStore() {
            return blockBytesInStore;
        }
    }
}
