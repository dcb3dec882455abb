package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

/** Stand-in for the game's Item: a kind of item with its display name. */
public class Item {
    private final String name;

    public Item(String name) { this.name = name; }

    public Component getDescription() { return Component.literal(name); }
}
