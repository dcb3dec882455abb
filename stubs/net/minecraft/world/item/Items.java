package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

/** Stand-in for the game's Items: air and every item the mod names, blocks as BlockItems. */
public final class Items {
    /**
     * Names are English display text here; the game's items take theirs from translation keys.
     */
    public static final Item AIR = new Item("Air");
    public static final Item ROTTEN_FLESH = new Item("Rotten Flesh");
    public static final Item STICK = new Item("Stick");
    public static final Item IRON_INGOT = new Item("Iron Ingot");
    public static final Item BONE = new Item("Bone");
    public static final Item ENDER_PEARL = new Item("Ender Pearl");
    public static final Item GRASS_BLOCK = block("Grass Block");
    public static final Item DIRT = block("Dirt");
    public static final Item COARSE_DIRT = block("Coarse Dirt");
    public static final Item ROOTED_DIRT = block("Rooted Dirt");
    public static final Item PODZOL = block("Podzol");
    public static final Item MYCELIUM = block("Mycelium");
    public static final Item SAND = block("Sand");
    public static final Item RED_SAND = block("Red Sand");
    public static final Item GRAVEL = block("Gravel");
    public static final Item CLAY = block("Clay");
    public static final Item TNT = block("TNT");
    public static final Item CACTUS = block("Cactus");
    public static final Item MELON = block("Melon");
    public static final Item PUMPKIN = block("Pumpkin");
    public static final Item CARVED_PUMPKIN = block("Carved Pumpkin");
    public static final Item JACK_O_LANTERN = block("Jack o'Lantern");
    public static final Item NETHERRACK = block("Netherrack");
    public static final Item SOUL_SAND = block("Soul Sand");
    public static final Item CRIMSON_NYLIUM = block("Crimson Nylium");
    public static final Item WARPED_NYLIUM = block("Warped Nylium");
    public static final Item COBBLESTONE = block("Cobblestone");
    public static final Item STONE = block("Stone");
    public static final Item ANDESITE = block("Andesite");
    public static final Item DIORITE = block("Diorite");
    public static final Item GRANITE = block("Granite");
    public static final Item COBBLED_DEEPSLATE = block("Cobbled Deepslate");
    public static final Item DEEPSLATE = block("Deepslate");
    public static final Item OAK_LOG = block("Oak Log");
    public static final Item SPRUCE_LOG = block("Spruce Log");
    public static final Item BIRCH_LOG = block("Birch Log");
    public static final Item DARK_OAK_LOG = block("Dark Oak Log");
    public static final Item ACACIA_LOG = block("Acacia Log");
    public static final Item JUNGLE_LOG = block("Jungle Log");
    public static final Item MANGROVE_LOG = block("Mangrove Log");
    public static final Item OAK_PLANKS = block("Oak Planks");
    public static final Item OAK_LEAVES = block("Oak Leaves");
    public static final Item TORCH = block("Torch");
    public static final Item CRAFTING_TABLE = block("Crafting Table");
    public static final Item FURNACE = block("Furnace");
    public static final Item COBBLESTONE_STAIRS = block("Cobblestone Stairs");
    public static final Item POPPY = block("Poppy");
    public static final Item ROSE_BUSH = block("Rose Bush");
    public static final Item TURTLE_EGG = block("Turtle Egg");
    public static final Item WHITE_BED = block("White Bed");

    private Items() {}

    /**
     * Each call makes a new Block, so no two items here share a block; in the game each block item
     * wraps a registered block.
     */
    private static Item block(String name) { return new BlockItem(new Block(), name); }
}
