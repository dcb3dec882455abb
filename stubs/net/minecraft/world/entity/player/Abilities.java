package net.minecraft.world.entity.player;

/** Stand-in for the game's Abilities: instabuild is creative mode's "use items without using them up". */
public class Abilities {
    public boolean instabuild;
}
