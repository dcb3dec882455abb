package example;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.ModLoader;

/**
 * Example on the stand-in game: loads the mod, then a player gives the mob named on the command
 * line (golem, wolf, villager or enderman) its gift and plays the round by following the action
 * bar. Prints each new action-bar text, then the items lying in the world.
 */
public final class DanceExample {
    private DanceExample() {}

    public static void main(String[] args) throws Exception {
        String name = args.length > 0 ? args[0] : "golem";
        ModLoader.loadMods();
        MinecraftServer server = new MinecraftServer();
        ServerLevel level = server.overworld();
        Mob mob = switch (name) {
            case "golem" -> new IronGolem(level);
            case "wolf" -> new Wolf(level);
            case "villager" -> new Villager(level);
            case "enderman" -> new EnderMan(level);
            default -> throw new IllegalArgumentException("Unknown mob '" + name + "': golem, wolf, villager or enderman");
        };
        ItemStack gift = switch (name) {
            case "golem" -> new ItemStack(Items.POPPY, 1);
            case "wolf" -> new ItemStack(Items.ROTTEN_FLESH, 1);
            case "villager" -> new ItemStack(Items.ROSE_BUSH, 1);
            default -> new ItemStack(Items.DIRT, 1);
        };
        ServerPlayer player = new ServerPlayer(level);
        level.addFreshEntity(player);
        mob.setPos(0, 0, 3);
        mob.setYRot(180); // facing the player
        level.addFreshEntity(mob);

        player.setItemInHand(InteractionHand.MAIN_HAND, gift);
        player.setShiftKeyDown(true);
        System.out.println("Sneaking right-click on the " + name + " with " + gift.getHoverName().getString()
                + ": " + player.interactOn(mob, InteractionHand.MAIN_HAND));
        player.setShiftKeyDown(false);

        List<String> bar = player.getActionBarTexts();
        int shown = 0;
        String last = "";
        int after = -1;
        for (int tick = 0; tick < 20_000 && after != 0; tick++, after--) {
            followActionBar(player);
            server.tickServer();
            for (; shown < bar.size(); shown++) {
                if (!bar.get(shown).equals(last)) System.out.println("[tick " + level.getGameTime() + "] " + bar.get(shown));
                last = bar.get(shown);
            }
            boolean over = last.equals("Too slow!") || level.getEntitiesOfClass(ItemEntity.class,
                    mob.getBoundingBox().inflate(64), e -> true).size() > 0;
            if (over && after < 0) after = 200;
        }
        System.out.println("Items lying in the world:");
        for (Entity e : level.getAllEntities()) {
            if (e instanceof ItemEntity item) {
                System.out.printf("  %d x %s at (%.1f, %.1f, %.1f)%n", item.getItem().getCount(),
                        item.getItem().getHoverName().getString(), item.getX(), item.getY(), item.getZ());
            }
        }
        System.out.println("The " + name + (mob.isRemoved() ? " is gone." : " is still here."));
    }

    /**
     * One tick of what the player does for the action bar: turns 10 degrees the way an arrow
     * points, and jumps from the ground while hops are asked.
     */
    public static void followActionBar(ServerPlayer player) {
        List<String> bar = player.getActionBarTexts();
        String text = bar.isEmpty() ? "" : bar.get(bar.size() - 1);
        if (text.startsWith("→ turn")) player.setYRot(player.getYRot() + 10);
        else if (text.startsWith("← turn")) player.setYRot(player.getYRot() - 10);
        else if (text.startsWith("↑ hops") && player.onGround()) player.jumpFromGround();
    }
}
