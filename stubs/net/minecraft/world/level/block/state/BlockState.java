package net.minecraft.world.level.block.state;

/** Stand-in for the game's BlockState: one state of a block, compared by identity. */
public final class BlockState {
}
