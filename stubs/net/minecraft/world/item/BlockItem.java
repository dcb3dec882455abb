package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

/** Stand-in for the game's BlockItem: an item that places a block. */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, String name) {
        super(name);
        this.block = block;
    }

    public Block getBlock() { return block; }
}
