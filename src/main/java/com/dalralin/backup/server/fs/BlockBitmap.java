package com.dalralin.backup.server.fs;

import mazz.i18n.annotation.I18NMessage;

import java.util.BitSet;

/** The allocated blocks of a device of a known block count. */
public class BlockBitmap {
    @I18NMessage("A block bitmap holds at most {0} blocks, not {1}")
    public static final String TOO_MANY_BLOCKS = "Errors.Main.block-bitmap-too-many-blocks";

    private final long blockCount;
    private final BitSet bits;

    public BlockBitmap(long blockCount) throws FsException {
        if (blockCount > Integer.MAX_VALUE) {
            throw new FsException(TOO_MANY_BLOCKS, Integer.MAX_VALUE, blockCount);
        }
        this.blockCount = blockCount;
        this.bits = new BitSet((int) blockCount);
    }

    /** Marks count blocks from start allocated (the part below the block count). */
    public void setAllocated(long start, long count) {
        long end = Math.min(start + count, blockCount);
        if (start < end) {
            bits.set((int) start, (int) end);
        }
    }

    public boolean isAllocated(long block) {
        return block >= 0 && block < blockCount && bits.get((int) block);
    }
}
