package net.minecraft.world.entity.ai.navigation;

/** Stand-in for the game's PathNavigation. The stand-in has no pathfinding, so a mob never has a path to stop. */
public class PathNavigation {
    public void stop() {}
}
