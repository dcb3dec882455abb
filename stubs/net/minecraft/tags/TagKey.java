package net.minecraft.tags;

import java.util.Set;

/** Stand-in for the game's TagKey: a named tag that holds its members itself. */
public record TagKey<T>(String location, Set<T> values) {
}
