/*
 * Runs the mod the way a game would: each test places mobs and players in a fresh level, has a
 * player sneak-right-click a mob through give, advances the server with ticks and checks the
 * player's action-bar history, the item stacks dropped into the world and the mob's state.
 * playRound and awaitWindow play a round by calling DanceExample.followActionBar before each tick,
 * which turns the player 10 degrees a tick the way an arrow points and jumps while hops are asked.
 * Each test gets its own server, level and player at the origin, while loadMod loads the mod once
 * for the class.
 */
package com.example.tokenoffriendship;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import example.DanceExample;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.ModLoader;

/**
 * The mod as the game runs it: loaded from its mods.toml, driven only by what a player does and
 * checked by what a player sees.
 */
class TokenofFriendshipTest {
    /**
     * Text a turn window ends with while no turn has counted yet; playRound takes a newly shown
     * text ending in it as the start of a new turn window.
     */
    private static final String NO_PROGRESS = "[░░░░░░░░░░]";
    private static final String GOLEM_GIFT = "The iron golem accepts your gift of friendship.";
    private static final String BUSY = "He isn't interested right now.";

    /**
     * JUnit builds a new instance for each test method, so no test sees another's entities, game
     * time or action-bar history.
     */
    private final MinecraftServer server = new MinecraftServer();
    private final ServerLevel level = server.overworld();
    /**
     * The player stands at the origin; most mobs are placed at z = 3 with yaw 180, which looks
     * along -z, straight at this player.
     */
    private final ServerPlayer player = player(0, 0);

    @BeforeAll
    static void loadMod() throws Exception {
        ModLoader.loadMods();
    }

    /* ===== One test a job ===== */

    @Test
    void theModLoadedFromItsModsTomlTakesAPoppyFromASneakingPlayer() throws Exception {
        ModLoader.loadMods();
        // A single gift should give SUCCESS and the golem's accept message.
        IronGolem golem = place(new IronGolem(level), 0, 3, 180);
        assertEquals(InteractionResult.SUCCESS, give(player, golem, Items.POPPY, 1));
        assertEquals(GOLEM_GIFT, last(player));
    }

    @Test
    void aGolemPaysFourIronIngotsForTheFirstWinOnly() {
        // The first round pays one stack of four ingots; after a full day of 24,000 ticks a second
        // gift and round succeed but leave that one stack as the only iron.
        IronGolem golem = place(new IronGolem(level), 0, 3, 180);
        give(player, golem, Items.POPPY, 1);
        playRound(player, golem);
        // Checks the whole history, not only the newest text, because the opponent's turn shows in
        // the middle of the round.
        assertTrue(player.getActionBarTexts().contains("Opponent's turn..."));
        assertEquals("The iron golem quietly hands you four iron bars.", last(player));
        assertEquals(List.of(4), counts(Items.IRON_INGOT));

        ticks(24_000);
        give(player, golem, Items.POPPY, 1);
        assertEquals(GOLEM_GIFT, last(player));
        playRound(player, golem);
        assertEquals("✔", last(player));
        assertEquals(List.of(4), counts(Items.IRON_INGOT));
    }

    @Test
    void aWolfPaysOneOrTwoBonesForRottenFlesh() {
        Wolf wolf = place(new Wolf(level), 0, 3, 180);
        give(player, wolf, Items.ROTTEN_FLESH, 1);
        assertEquals("You suspect that's probably his favorite food.", last(player));
        playRound(player, wolf);
        assertEquals("The wolf drops a couple of bones for you.", last(player));
        // The wolf pays either one or two bones, so either count passes.
        int bones = counts(Items.BONE).get(0);
        assertTrue(bones == 1 || bones == 2, bones + " bones");
    }

    @Test
    void aVillagerPaysAWhiteBedForAStick() {
        Villager villager = place(new Villager(level), 0, 3, 180);
        give(player, villager, Items.STICK, 1);
        assertEquals("The villager accepts your gift.", last(player));
        playRound(player, villager);
        assertEquals("The villager quietly leaves you a bed.", last(player));
        assertEquals(List.of(1), counts(Items.WHITE_BED));
    }

    @Test
    void anEndermanCarriesTheBlockPaysOnceThenLeaves() {
        EnderMan ender = place(new EnderMan(level), 0, 3, 180);
        // The gift is a stack of three, and the enderman takes only one block, so two stay in the
        // hand.
        give(player, ender, Items.DIRT, 3);
        assertSame(stateOf(Items.DIRT), ender.getCarriedBlock());
        assertEquals(2, player.getItemInHand(InteractionHand.MAIN_HAND).getCount());

        playRound(player, ender);
        List<Integer> pearls = counts(Items.ENDER_PEARL);
        // Either outcome passes: one stack of four pearls, or no pearls and a single turtle egg.
        assertTrue(pearls.equals(List.of(4)) || (pearls.isEmpty() && counts(Items.TURTLE_EGG).equals(List.of(1))));
        give(player, ender, Items.DIRT, 1);
        assertEquals("He seems done sharing pearls with anyone.", last(player));

        // Ticks until the enderman leaves its starting z, capped at 100 ticks, then requires it to
        // have gone 20 to 30 blocks from where it stood at (0, 3).
        for (int i = 0; i < 100 && ender.getZ() == 3; i++) ticks(1);
        double moved = Math.hypot(ender.getX(), ender.getZ() - 3);
        assertTrue(moved >= 20 && moved <= 30, "moved " + moved);
        assertEquals("It looks like your enderman friend went off somewhere.", last(player));
        // The enderman is gone once 41 more ticks have passed after it leaves.
        ticks(41);
        assertTrue(ender.isRemoved());
    }

    @Test
    void aRoundWithNoInputIsLostAndTheGolemWaitsTwentyMinutes() {
        IronGolem golem = place(new IronGolem(level), 0, 3, 180);
        Wolf wolf = place(new Wolf(level), 3, 0, 90);
        ServerPlayer other = player(-2, 0);
        give(player, golem, Items.POPPY, 1);
        // The player never follows the bar, so the round runs until the mod shows "Too slow!",
        // capped at 1000 ticks.
        for (int i = 0; i < 1000 && !last(player).equals("Too slow!"); i++) ticks(1);
        assertEquals("Too slow!", last(player));
        long lostAt = level.getGameTime();

        // The busy message comes even for a stick, so the cooldown is checked before the item.
        give(other, golem, Items.STICK, 1);
        assertEquals(BUSY, last(other));
        // Losing does not hold the player back: the wolf accepts right away.
        give(player, wolf, Items.ROTTEN_FLESH, 1);
        assertEquals("You suspect that's probably his favorite food.", last(player));

        // Brings game time to one tick short of 24,000 ticks after the loss: with lostAt 300 and
        // the time now 301, it runs 23,998 ticks to reach 24,299, where the golem still refuses;
        // one more tick and it accepts, so the wait is exactly 24,000 ticks.
        ticks((int) (lostAt + 23_999 - level.getGameTime()));
        give(other, golem, Items.POPPY, 1);
        assertEquals(BUSY, last(other));
        ticks(1);
        give(other, golem, Items.POPPY, 1);
        assertEquals(GOLEM_GIFT, last(other));
    }

    @Test
    void anEndermanHurtToHalfHealthRunsAwayAndIsGoneWhenHurtAgain() {
        EnderMan ender = place(new EnderMan(level), 0, 3, 180);
        give(player, ender, Items.DIRT, 1);
        ticks(1);
        // Lowering health to 20 should make the enderman teleport 20 to 30 blocks away within a
        // tick while staying in the world.
        ender.setHealth(20);
        ticks(1);
        double fled = Math.hypot(ender.getX(), ender.getZ() - 3);
        assertTrue(fled >= 20 && fled <= 30 && !ender.isRemoved(), "fled " + fled);

        player.setPos(ender.getX(), 0, ender.getZ());
        // A second hit removes it for good and shows the scared message to the player.
        ender.setHealth(19);
        ticks(1);
        assertTrue(ender.isRemoved());
        assertEquals("Your enderman friend got scared and ran away!", last(player));
        // Counts sendParticles calls, not particles: there must be exactly 20 portal sends within
        // one block in z of where the enderman was last.
        assertEquals(20, level.getSentParticles().stream()
                .filter(s -> s.type() == ParticleTypes.PORTAL && Math.abs(s.z() - ender.getZ()) <= 1).count());
    }

    @Test
    void golemsLeaveEndermenAloneUnlessTheyTargetAPlayer() {
        IronGolem golem = place(new IronGolem(level), 5, 5, 0);
        EnderMan ender = place(new EnderMan(level), 5, 8, 0);
        // A golem's target of an enderman is cleared within a tick unless that enderman is
        // targeting a player.
        golem.setTarget(ender);
        ticks(1);
        assertNull(golem.getTarget());

        ender.setTarget(player);
        golem.setTarget(ender);
        ticks(1);
        assertSame(ender, golem.getTarget());
    }

    @Test
    void aGolemThatPaidIronDropsOnlyAPoppyWhenItDies() {
        IronGolem golem = place(new IronGolem(level), 0, 3, 180);
        give(player, golem, Items.POPPY, 1);
        playRound(player, golem);
        // Killing the golem must not add iron: the four ingots from its payment stay the only iron
        // stack and one poppy is dropped.
        golem.setHealth(0);
        assertEquals(List.of(4), counts(Items.IRON_INGOT));
        assertEquals(List.of(1), counts(Items.POPPY));
    }

    /* ===== The rules the jobs rest on ===== */

    @Test
    void aClickWithoutSneakingIsLeftToTheGame() {
        IronGolem golem = place(new IronGolem(level), 0, 3, 180);
        // Without the sneak that give adds, the click passes, the poppy stays and nothing is
        // shown.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.POPPY, 1));
        assertEquals(InteractionResult.PASS, player.interactOn(golem, InteractionHand.MAIN_HAND));
        assertEquals(1, player.getItemInHand(InteractionHand.MAIN_HAND).getCount());
        assertTrue(player.getActionBarTexts().isEmpty());
    }

    @Test
    void eachMobHintsAtItsGiftWhenGivenTheWrongItem() {
        IronGolem golem = place(new IronGolem(level), 0, 3, 180);
        // A rose bush is a flower that is not a poppy, so it gets the flower hint; a stick gets
        // the general one.
        give(player, golem, Items.ROSE_BUSH, 1);
        assertEquals("Not that flower... he only likes poppies.", last(player));
        give(player, golem, Items.STICK, 1);
        assertEquals("He isn't interested in that... maybe a poppy?", last(player));
        give(player, place(new Wolf(level), 3, 0, 90), Items.POPPY, 1);
        assertEquals("The wolf isn't interested, but he looks hungry... maybe some zombie meat.", last(player));
        give(player, place(new Villager(level), -3, 0, 270), Items.DIRT, 1);
        assertEquals("The villager isn't interested in that. Maybe a flower or a stick.", last(player));

        EnderMan ender = place(new EnderMan(level), 0, -3, 0);
        // Even a refused item returns SUCCESS for an enderman.
        assertEquals(InteractionResult.SUCCESS, give(player, ender, Items.STICK, 1));
        assertEquals("He doesn't seem to want that.", last(player));
        // Once sand sits in inventory slot 5, the hint names it, so the enderman hint looks beyond
        // the main hand.
        player.getInventory().items.set(5, new ItemStack(Items.SAND, 3));
        give(player, ender, Items.STICK, 1);
        assertEquals("He doesn't seem to want that... but you see him eyeing your Sand.", last(player));
        assertEquals(1, player.getItemInHand(InteractionHand.MAIN_HAND).getCount());
    }

    @Test
    void creativeModeKeepsTheGift() {
        // With instabuild on, an accepted gift leaves the stack at its full count.
        player.getAbilities().instabuild = true;
        give(player, place(new IronGolem(level), 0, 3, 180), Items.POPPY, 1);
        assertEquals(GOLEM_GIFT, last(player));
        assertEquals(1, player.getItemInHand(InteractionHand.MAIN_HAND).getCount());
    }

    @Test
    void aMobDancesWithOnePartnerAndAPlayerWithOneMob() {
        IronGolem golem = place(new IronGolem(level), 0, 3, 180);
        ServerPlayer other = player(2, 0);
        give(player, golem, Items.POPPY, 1);
        // A second player is refused while the golem dances; its own partner gets the busy
        // message, and any other mob tells the partner it is already busy, with the item kept.
        give(other, golem, Items.POPPY, 1);
        assertEquals("This opponent is already dancing with someone!", last(other));
        give(player, golem, Items.POPPY, 1);
        assertEquals(BUSY, last(player));
        give(player, place(new Wolf(level), 3, 0, 90), Items.ROTTEN_FLESH, 1);
        assertEquals("You're doing something else right now.", last(player));
        assertEquals(1, player.getItemInHand(InteractionHand.MAIN_HAND).getCount());
    }

    @Test
    void anEndermanTakesEachBlockGivenOnlyWhileItsHandsAreEmpty() {
        EnderMan ender = place(new EnderMan(level), 0, 3, 180);
        give(player, ender, Items.DIRT, 1);
        assertSame(stateOf(Items.DIRT), ender.getCarriedBlock());
        assertTrue(player.getItemInHand(InteractionHand.MAIN_HAND).isEmpty());

        // Emptying the enderman's hands lets it take the next block; a full hand refuses gravel
        // and leaves both sides as they were.
        ender.setCarriedBlock(null);
        give(player, ender, Items.SAND, 1);
        assertSame(stateOf(Items.SAND), ender.getCarriedBlock());
        assertTrue(player.getItemInHand(InteractionHand.MAIN_HAND).isEmpty());

        give(player, ender, Items.GRAVEL, 2);
        assertEquals("His hands are already full.", last(player));
        assertSame(stateOf(Items.SAND), ender.getCarriedBlock());
        assertEquals(2, player.getItemInHand(InteractionHand.MAIN_HAND).getCount());
    }

    @Test
    void aDancingEndermanComesBackToAPartnerMoreThanSixteenBlocksAway() {
        EnderMan ender = place(new EnderMan(level), 0, 3, 180);
        give(player, ender, Items.DIRT, 1);
        // The partner is moved 40 blocks away; within one tick the enderman must be 3 to 5 blocks
        // from the player.
        player.teleportTo(40, 0, 0);
        ticks(1);
        double distance = Math.sqrt(ender.distanceToSqr(player));
        assertTrue(distance >= 3 && distance <= 5, "distance " + distance);
    }

    @Test
    void thePartnerLeavingOrDyingEndsTheRound() {
        IronGolem golem = place(new IronGolem(level), 0, 3, 180);
        Wolf wolf = place(new Wolf(level), 3, 0, 90);
        ServerPlayer leaver = player(1, 1);
        ServerPlayer other = player(2, 0);
        give(leaver, golem, Items.POPPY, 1);
        give(player, wolf, Items.ROTTEN_FLESH, 1);
        // One partner leaves the world and the other dies; after one tick both rounds end and both
        // mobs then refuse a newcomer with the busy message.
        leaver.discard();
        player.setHealth(0);
        ticks(1);
        give(other, golem, Items.POPPY, 1);
        assertEquals(BUSY, last(other));
        give(other, wolf, Items.ROTTEN_FLESH, 1);
        assertEquals(BUSY, last(other));
    }

    @Test
    void aTurnCountsTheShortWayRoundAndTheWrongWayTakesProgressBack() {
        IronGolem golem = place(new IronGolem(level), 0, 3, 180);
        // awaitWindow returns without following the window it finds, so the player is still at yaw
        // 180 when the turn starts.
        player.setYRot(180);
        give(player, golem, Items.POPPY, 1);
        // dir is +1 for a right arrow and -1 for a left one.
        int dir = awaitWindow("→ turn", "← turn").startsWith("→") ? 1 : -1;
        if (dir < 0) {
            turnTo(-180); // the same heading, written across the seam
            assertTrue(last(player).endsWith(NO_PROGRESS));
        }
        // Going right, 180 to -135 is +45 across the seam at ±180, which must show progress, not a
        // 315 degree turn the wrong way.
        turnTo(dir > 0 ? -135 : 135); // 45 degrees the asked way, across the seam
        assertFalse(last(player).endsWith(NO_PROGRESS), last(player));
        // From -135 to 135 is 90 degrees the short way, against the arrow.
        turnTo(dir > 0 ? 135 : -135); // 90 degrees the wrong way
        assertTrue(last(player).endsWith(NO_PROGRESS));
        // The net turn is now 45 − 90 + 45 = 0, so the bar is empty again; had the wrong-way turn
        // only cleared the 45 gained, these 45 degrees would show progress.
        turnTo(180); // 45 degrees back the asked way
        assertTrue(last(player).endsWith(NO_PROGRESS));
    }

    @Test
    void ninetyDegreeTurnsAreMirroredOnlyWhenTheMobFacedThePlayer() {
        IronGolem facing = place(new IronGolem(level), 0, 3, 180);
        // Both golems have yaw 180, but this one at z = -3 looks away from the player at the
        // origin.
        IronGolem turnedAway = place(new IronGolem(level), 0, -3, 180);
        give(player, facing, Items.POPPY, 1);
        List<int[]> mirrored = playRound(player, facing);
        give(player, turnedAway, Items.POPPY, 1);
        List<int[]> same = playRound(player, turnedAway);

        assertTrue(mirrored.stream().anyMatch(t -> Math.abs(t[0]) == 90));
        // For the golem that faced the player, a 90 degree turn shows the opposite arrow to the
        // mob's turn and any other turn the same arrow; the golem turned away always shows the
        // same arrow. Both rounds must include a 90 degree turn.
        for (int[] t : mirrored) assertEquals(Integer.signum(t[0]) * (Math.abs(t[0]) == 90 ? -1 : 1), t[1]);
        assertTrue(same.stream().anyMatch(t -> Math.abs(t[0]) == 90));
        for (int[] t : same) assertEquals(Integer.signum(t[0]), t[1]);
    }

    @Test
    void aHopCountsOnlyWhenThePlayerLeavesTheGroundMovingUp() {
        give(player, place(new IronGolem(level), 0, 3, 180), Items.POPPY, 1);
        awaitWindow("↑ hops: 0/");
        // The player is lifted to y = 1 and falls back to the ground over 10 ticks; landing must
        // not count as a hop.
        player.setPos(0, 1, 0);
        ticks(10);
        assertTrue(player.onGround());
        assertFalse(shown("↑ hops: 1/"));
        // Only a jump, which leaves the ground moving up, raises the count to 1.
        player.jumpFromGround();
        ticks(1);
        assertTrue(shown("↑ hops: 1/"));
    }

    /* ===== What the game and the player do ===== */

    private ServerPlayer player(double x, double z) {
        ServerPlayer p = new ServerPlayer(level);
        p.setPos(x, 0, z);
        level.addFreshEntity(p);
        return p;
    }

    private <T extends Mob> T place(T mob, double x, double z, float yaw) {
        mob.setPos(x, 0, z);
        mob.setYRot(yaw);
        level.addFreshEntity(mob);
        return mob;
    }

    /**
     * Replaces whatever the main hand held and leaves the player sneaking afterwards, so later
     * count checks read what the mod left of this stack.
     */
    private static InteractionResult give(ServerPlayer p, Mob mob, Item item, int count) {
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, count));
        p.setShiftKeyDown(true);
        return p.interactOn(mob, InteractionHand.MAIN_HAND);
    }

    /**
     * The newest action-bar text, or an empty string when nothing has been shown yet.
     */
    private static String last(ServerPlayer p) {
        List<String> bar = p.getActionBarTexts();
        return bar.isEmpty() ? "" : bar.get(bar.size() - 1);
    }

    private void ticks(int n) {
        for (int i = 0; i < n; i++) server.tickServer();
    }

    /**
     * Searches the whole history, so a text already replaced by a newer one still counts.
     */
    private boolean shown(String prefix) {
        return player.getActionBarTexts().stream().anyMatch(t -> t.startsWith(prefix));
    }

    /**
     * The one tick lets the mod see the new heading before the test reads the bar.
     */
    private void turnTo(float yaw) {
        player.setYRot(yaw);
        ticks(1);
    }

    /** The counts of the stacks of that item lying in the world. */
    private List<Integer> counts(Item item) {
        // One entry per dropped stack, so List.of(4) means exactly one stack of four and an empty
        // list means none lie in the world.
        List<Integer> counts = new ArrayList<>();
        for (Entity e : level.getAllEntities()) {
            if (e instanceof ItemEntity drop && drop.getItem().is(item)) counts.add(drop.getItem().getCount());
        }
        return counts;
    }

    /**
     * Only block items fit the cast; tests compare the result with assertSame against the
     * enderman's carried block.
     */
    private static Object stateOf(Item block) {
        return ((BlockItem) block).getBlock().defaultBlockState();
    }

    /** Follows the action bar until it opens an input window that starts with one of the prefixes. */
    private String awaitWindow(String... prefixes) {
        // Checks before following, so the matching window is returned with no turn or jump made in
        // it yet; 5000 ticks without a match fails the test.
        for (int i = 0; i < 5000; i++) {
            for (String prefix : prefixes) if (last(player).startsWith(prefix)) return last(player);
            DanceExample.followActionBar(player);
            ticks(1);
        }
        throw new AssertionError("no window " + String.join(" or ", prefixes));
    }

    /**
     * Follows the action bar until nothing new has shown for 40 ticks. Returns, for each turn
     * window, the degrees the mob turned in its demo and the way the arrow pointed (+1 right).
     */
    private List<int[]> playRound(ServerPlayer p, Mob mob) {
        // bar is read once and its size checked after each tick, so this relies on
        // getActionBarTexts returning the list the player keeps adding to.
        List<String> bar = p.getActionBarTexts();
        List<int[]> turns = new ArrayList<>();
        float mark = mob.getYRot();
        String previous = "";
        // quiet counts ticks since the last new entry; the loop ends after 40 ticks with none, and
        // after 20,000 ticks the test fails as a round that never ended.
        for (int quiet = 0, seen = bar.size(), tick = 0; quiet < 40; quiet++, tick++) {
            assertTrue(tick < 20_000, "the round never ended");
            String text = last(p);
            // A new text ending in the empty bar marks a new turn window: it records how far the
            // mob turned since mark, in its demo before the window, and the arrow's sign, then
            // moves mark on.
            if (text.endsWith(NO_PROGRESS) && !text.equals(previous)) {
                turns.add(new int[] {Math.round(mob.getYRot() - mark), text.startsWith("→") ? 1 : -1});
                mark = mob.getYRot();
            }
            previous = text;
            DanceExample.followActionBar(p);
            ticks(1);
            if (bar.size() > seen) {
                seen = bar.size();
                // Set to -1 so the loop's quiet++ brings it to 0 for the next tick.
                quiet = -1;
            }
        }
        return turns;
    }
}
