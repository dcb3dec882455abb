package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for the game's Block; each stand-in block has the one state. */
public class Block {
    private final BlockState defaultState = new BlockState();

    public BlockState defaultBlockState() { return defaultState; }
}
