package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for the game's EnderMan: its size, 40 health, and the block it carries (null while its hands are empty). */
public class EnderMan extends Mob {
    private BlockState carriedBlock;

    public EnderMan(Level level) { super(level, 0.6f, 2.9f, 40); }

    public BlockState getCarriedBlock() { return carriedBlock; }
    public void setCarriedBlock(BlockState state) { carriedBlock = state; }
}
