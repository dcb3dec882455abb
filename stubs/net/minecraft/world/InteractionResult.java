package net.minecraft.world;

/** Stand-in for the game's InteractionResult: whether a click was used. */
public enum InteractionResult {
    SUCCESS, PASS
}
