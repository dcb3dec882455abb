package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;

/** Stand-in for the game's ItemStack: an item and a count. An empty stack is air, and copies to EMPTY. */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private int count;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() { return this == EMPTY || item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void shrink(int by) { count -= by; }
    public ItemStack copy() { return isEmpty() ? EMPTY : new ItemStack(item, count); }
    public boolean is(Item other) { return getItem() == other; }
    public boolean is(TagKey<Item> tag) { return tag.values().contains(getItem()); }
    /**
     * Always the item's name in this stub; the game's stack shows a custom name when one was
     * given.
     */
    public Component getHoverName() { return getItem().getDescription(); }
}
