package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/** Stand-in for the game's Wolf: a wild wolf's size and 8 health. */
public class Wolf extends Mob {
    public Wolf(Level level) { super(level, 0.6f, 0.85f, 8); }
}
