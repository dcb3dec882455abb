package net.minecraft.tags;

import java.util.Set;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/** Stand-in for the game's ItemTags: the item tags the mod tests. */
public final class ItemTags {
    public static final TagKey<Item> FLOWERS = new TagKey<>("minecraft:flowers", Set.of(Items.POPPY, Items.ROSE_BUSH));

    private ItemTags() {}
}
