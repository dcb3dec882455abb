package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/** Stand-in for the game's Villager: its size and 20 health. */
public class Villager extends Mob {
    public Villager(Level level) { super(level, 0.6f, 1.95f, 20); }
}
