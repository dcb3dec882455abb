package net.minecraft.world.entity.animal;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/** Stand-in for the game's IronGolem: its size, 100 health, and its drops of 3 to 5 iron ingots and up to 2 poppies. */
public class IronGolem extends Mob {
    public IronGolem(Level level) { super(level, 1.4f, 2.7f, 100); }

    @Override
    protected List<ItemStack> deathLoot() {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        return List.of(new ItemStack(Items.IRON_INGOT, 3 + random.nextInt(3)), new ItemStack(Items.POPPY, random.nextInt(3)));
    }
}
