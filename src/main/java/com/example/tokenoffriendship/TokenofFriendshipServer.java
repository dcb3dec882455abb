/*
 * Runs a server-side minigame in which a sneaking player gives a gift to an iron golem, enderman,
 * wolf or villager and then copies the mob's turns and hops. A valid gift calls beginBattle, which
 * writes the round state into the mob's persistent NBT and builds a three-wave plan of turn and
 * hop steps in the static PLAYER_STATES map, keyed by the player's UUID. Each mob tick moves a
 * phase machine forward: gift pause, demo, pre-input buffer, input window, then a checkmark pause.
 * Each player tick measures yaw change and jumps during the input window, and calls
 * advanceStepOrWave when a step is met. endRoundCleanup is the single exit: it sets cooldowns,
 * clears the round keys and releases the player. Endermen also run a leave-and-despawn sequence
 * after a reward or heavy damage.
 */
package com.example.tokenoffriendship;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = TokenofFriendship.MODID)
public final class TokenofFriendshipServer {

    /* ===== NBT KEYS ===== */
    private static final String BTL_ACTIVE = "tof_active";
    /**
     * Holds the partner player's UUID as a string, parsed back with readUUID; every tick handler
     * matches mob and player through it.
     */
    private static final String BTL_PLAYER = "tof_player";
    /**
     * Index of the current wave, 0 to 2, into Plan.waves.
     */
    private static final String WAVE       = "tof_wave";
    /**
     * Index of the current step inside the current wave's list.
     */
    private static final String STEP       = "tof_step";
    /**
     * Phase codes used by onMobTick: 5 gift pause, 0 start demo, 3 demo running, 4 pre-input
     * buffer, 1 player input window, 2 checkmark pause.
     */
    private static final String PHASE      = "tof_phase";
    /**
     * Countdown for the current phase, lowered by one on each mob tick before the phase is
     * examined.
     */
    private static final String TICKS      = "tof_ticks";
    /**
     * 0 means no demo, 1 a turn demo and 2 a hop demo; while it is non-zero the demo branch runs
     * and returns before phase dispatch.
     */
    private static final String DM_ACTIVE  = "tof_demo_active";
    /**
     * Degrees still to rotate for a turn demo, or hops still to do for a hop demo.
     */
    private static final String DM_REMAIN  = "tof_demo_remain";
    /**
     * Sign of the demo turn: +1 adds yaw and -1 subtracts it.
     */
    private static final String DM_DIR     = "tof_demo_dir";
    /**
     * Set to 1 once a demo hop has been launched and back to 0 when the mob lands, so each landing
     * counts one hop.
     */
    private static final String DM_HOP_AIR = "tof_demo_hop_air";
    /**
     * Counts mob ticks since the last phase change; over OPP_IDLE_LIMIT the round ends.
     */
    private static final String IDLE_TICKS = "tof_idle";

    /* Enderman-specific */
    private static final String LEAVE_FLAG  = "tof_leave";
    /**
     * Countdown before the next leave stage acts.
     */
    private static final String LEAVE_TICKS = "tof_leave_ticks";
    /**
     * Stage 0 teleports the enderman away; stage 1 despawns it.
     */
    private static final String LEAVE_STAGE = "tof_leave_stage";
    private static final String LEAVE_REASON= "tof_leave_reason"; // 0=reward, 1=hit
    /**
     * Health seen on the previous tick, compared with the current health to detect damage while
     * leaving.
     */
    private static final String LAST_HP     = "tof_last_hp";

    /* Cooldowns (game time) */
    private static final String GOLEM_CD_UNTIL     = "tof_golem_cd_until";
    private static final String WOLF_CD_UNTIL      = "tof_wolf_cd_until";
    private static final String VILLAGER_CD_UNTIL  = "tof_villager_cd_until";

    /* One-shot rewards */
    private static final String GOLEM_REWARDED     = "tof_golem_rewarded";
    /**
     * Once set, the enderman refuses every later sneak interaction.
     */
    private static final String PEARL_FLAG         = "tof_pearls_given";

    /* ===== TIMINGS ===== */
    private static final int GIFT_PAUSE_TICKS = 120;
    private static final int PRE_INPUT_BUFFER = 12;
    private static final int INPUT_WINDOW     = 200;
    private static final int OPP_IDLE_LIMIT   = 600;
    private static final int CHECKMARK_TICKS  = 20;

    /* 20 minutes = 24000 ticks */
    private static final long CD_TICKS_20_MIN = 24000L;

    /**
     * Kinds of step; LEFT and RIGHT are turns the player must make, HOP is a count of jumps.
     */
    private enum Cue { LEFT, HOP, RIGHT }

    /**
     * A single step: degreesNeeded is used by turns and hopsNeeded by hops. rightDir is the way
     * the player must turn, and demoDir is the mob's own turn sign, which is opposite to the
     * player's on mirrored steps.
     */
    private static final class StepDef {
        Cue type;
        int degreesNeeded;
        int hopsNeeded;
        boolean rightDir;
        int demoDir;
    }

    /**
     * Exactly three waves, each an ordered list of steps that is filled by beginBattle.
     */
    private static final class Plan {
        List<StepDef>[] waves = new List[3];
        Plan() { for (int i=0;i<3;i++) waves[i] = new ArrayList<>(); }
    }

    /**
     * Per-player input tracking for the current window: rotAcc is the signed yaw sum since the
     * window opened, and lastOnGround allows edge-detecting jumps.
     */
    private static final class PlayerState {
        float lastYaw, rotAcc = 0f;
        boolean lastOnGround = true;
        int hopsSeen = 0;
        Plan plan;
    }

    /**
     * One entry per player in a round; created by beginBattle or onPlayerTick and removed by
     * endRoundCleanup.
     */
    private static final Map<UUID, PlayerState> PLAYER_STATES = new HashMap<>();
    private static final Random RNG = new Random();
    /**
     * Players currently in a round, so one player cannot start a second round with another mob.
     */
    private static final Set<UUID> ACTIVE_PLAYERS = new HashSet<>();

    /* Enderman gift lists */
    private static final Set<Item> ENDERMAN_VANILLA_BLOCKS = new HashSet<>();
    private static final Set<Item> ENDERMAN_EXTRA_BLOCKS   = new HashSet<>();

    static {
        ENDERMAN_VANILLA_BLOCKS.add(Items.GRASS_BLOCK);
        ENDERMAN_VANILLA_BLOCKS.add(Items.DIRT);
        ENDERMAN_VANILLA_BLOCKS.add(Items.COARSE_DIRT);
        ENDERMAN_VANILLA_BLOCKS.add(Items.ROOTED_DIRT);
        ENDERMAN_VANILLA_BLOCKS.add(Items.PODZOL);
        ENDERMAN_VANILLA_BLOCKS.add(Items.MYCELIUM);
        ENDERMAN_VANILLA_BLOCKS.add(Items.SAND);
        ENDERMAN_VANILLA_BLOCKS.add(Items.RED_SAND);
        ENDERMAN_VANILLA_BLOCKS.add(Items.GRAVEL);
        ENDERMAN_VANILLA_BLOCKS.add(Items.CLAY);
        ENDERMAN_VANILLA_BLOCKS.add(Items.TNT);
        ENDERMAN_VANILLA_BLOCKS.add(Items.CACTUS);
        ENDERMAN_VANILLA_BLOCKS.add(Items.MELON);
        ENDERMAN_VANILLA_BLOCKS.add(Items.PUMPKIN);
        ENDERMAN_VANILLA_BLOCKS.add(Items.CARVED_PUMPKIN);
        ENDERMAN_VANILLA_BLOCKS.add(Items.JACK_O_LANTERN);
        ENDERMAN_VANILLA_BLOCKS.add(Items.NETHERRACK);
        ENDERMAN_VANILLA_BLOCKS.add(Items.SOUL_SAND);
        ENDERMAN_VANILLA_BLOCKS.add(Items.CRIMSON_NYLIUM);
        ENDERMAN_VANILLA_BLOCKS.add(Items.WARPED_NYLIUM);

        ENDERMAN_EXTRA_BLOCKS.add(Items.COBBLESTONE);
        ENDERMAN_EXTRA_BLOCKS.add(Items.STONE);
        ENDERMAN_EXTRA_BLOCKS.add(Items.ANDESITE);
        ENDERMAN_EXTRA_BLOCKS.add(Items.DIORITE);
        ENDERMAN_EXTRA_BLOCKS.add(Items.GRANITE);
        ENDERMAN_EXTRA_BLOCKS.add(Items.COBBLED_DEEPSLATE);
        ENDERMAN_EXTRA_BLOCKS.add(Items.DEEPSLATE);
        ENDERMAN_EXTRA_BLOCKS.add(Items.OAK_LOG);
        ENDERMAN_EXTRA_BLOCKS.add(Items.SPRUCE_LOG);
        ENDERMAN_EXTRA_BLOCKS.add(Items.BIRCH_LOG);
        ENDERMAN_EXTRA_BLOCKS.add(Items.DARK_OAK_LOG);
        ENDERMAN_EXTRA_BLOCKS.add(Items.ACACIA_LOG);
        ENDERMAN_EXTRA_BLOCKS.add(Items.JUNGLE_LOG);
        ENDERMAN_EXTRA_BLOCKS.add(Items.MANGROVE_LOG);
        ENDERMAN_EXTRA_BLOCKS.add(Items.OAK_PLANKS);
        ENDERMAN_EXTRA_BLOCKS.add(Items.OAK_LEAVES);
        ENDERMAN_EXTRA_BLOCKS.add(Items.TORCH);
        ENDERMAN_EXTRA_BLOCKS.add(Items.CRAFTING_TABLE);
        ENDERMAN_EXTRA_BLOCKS.add(Items.FURNACE);
        ENDERMAN_EXTRA_BLOCKS.add(Items.COBBLESTONE_STAIRS);
    }

    /**
     * Holds only static members and event handlers, so it is never instantiated.
     */
    private TokenofFriendshipServer() {}

    /* ===== INTERACTIONS ===== */

    @SubscribeEvent
    public static void onInteractMob(PlayerInteractEvent.EntityInteract e) {
        // A handled click is cancelled with SUCCESS so the mob's normal interaction (trading,
        // feeding and so on) does not also run.
        if (handleMobInteract(e.getEntity(), e.getTarget(), e.getHand())) {
            e.setCancellationResult(InteractionResult.SUCCESS);
            e.setCanceled(true);
        }
    }

    /**
     * Same handling for the entity-specific interact event, so the gift works whichever of the two
     * events the click produces.
     */
    @SubscribeEvent
    public static void onInteractMobSpecific(PlayerInteractEvent.EntityInteractSpecific e) {
        if (handleMobInteract(e.getEntity(), e.getTarget(), e.getHand())) {
            e.setCancellationResult(InteractionResult.SUCCESS);
            e.setCanceled(true);
        }
    }

    /**
     * Returns true when the click was consumed. The checks run in a fixed order: supported mob and
     * sneaking, enderman pearl flag, busy round, player already busy, cooldown, gift type, and
     * finally acceptance. A false return leaves the normal interaction alone.
     */
    private static boolean handleMobInteract(Player player, Entity target, InteractionHand hand) {
        if (!(player.level() instanceof ServerLevel level)) return false;
        if (!(target instanceof Mob mob)) return false;

        boolean isGolem = mob instanceof IronGolem;
        boolean isEnderman = mob instanceof EnderMan;
        boolean isWolf = mob instanceof Wolf;
        boolean isVillager = mob instanceof Villager;
        if (!(isGolem || isEnderman || isWolf || isVillager)) return false;
        // Only sneaking clicks start or touch the minigame; plain clicks pass through.
        if (!player.isShiftKeyDown()) return false;

        CompoundTag t = mob.getPersistentData();
        ItemStack stack = player.getItemInHand(hand);
        Item item = stack.getItem();

        boolean isPoppy = stack.is(Items.POPPY);
        boolean isRottenFlesh = stack.is(Items.ROTTEN_FLESH);
        boolean isEnderGiftItem = isEndermanGift(item);
        boolean isFlower = stack.is(ItemTags.FLOWERS);
        boolean isStick = stack.is(Items.STICK);
        boolean isVillagerGift = (isFlower || isStick);

        /* Enderman single use; but allow carrying. */
        if (isEnderman && t.getBoolean(PEARL_FLAG)) {
            actionBar(player, "He seems done sharing pearls with anyone.");
            return true;
        }

        /* Busy logic */
        if (t.getBoolean(BTL_ACTIVE)) {
            UUID cur = readUUID(t, BTL_PLAYER);
            boolean isThisPlayer = cur != null && cur.equals(player.getUUID());
            if ((isGolem || isWolf || isVillager) && isThisPlayer) {
                actionBar(player, "He isn't interested right now.");
                return true;
            }
            /* Enderman carry-only */
            if (isEnderman && isThisPlayer) {
                EnderMan ender = (EnderMan) mob;
                if (ender.getCarriedBlock() == null) {
                    if (isEnderGiftItem && !stack.isEmpty()) {
                        // The carried block is taken from a copy; the player's stack then loses
                        // one item unless abilities allow instant building (creative).
                        applyEndermanGiftCarry(ender, stack.copy());
                        if (!player.getAbilities().instabuild) stack.shrink(1);
                    }
                } else {
                    actionBar(player, "His hands are already full.");
                }
                return true;
            }

            if (isThisPlayer) actionBar(player, "You're doing something else right now.");
            else              actionBar(player, "This opponent is already dancing with someone!");
            return true;
        }
        // The player is in a round with some other mob.
        if (ACTIVE_PLAYERS.contains(player.getUUID())) {
            actionBar(player, "You're doing something else right now.");
            return true;
        }

        /* Cooldown if this is Golem/Wolf/Villager */
        long now = level.getGameTime();
        if (isGolem) {
            long until = t.getLong(GOLEM_CD_UNTIL);
            if (until > now) { actionBar(player, "He isn't interested right now."); return true; }
        }
        if (isWolf && isRottenFlesh) {
            long until = t.getLong(WOLF_CD_UNTIL);
            if (until > now) { actionBar(player, "He isn't interested right now."); return true; }
        }
        if (isVillager && isVillagerGift) {
            long until = t.getLong(VILLAGER_CD_UNTIL);
            if (until > now) { actionBar(player, "He isn't interested right now."); return true; }
        }

        /* Gift validation */
        if (isGolem && !isPoppy) {
            if (stack.is(Items.ROSE_BUSH)) actionBar(player, "Not that flower... he only likes poppies.");
            else                           actionBar(player, "He isn't interested in that... maybe a poppy?");
            return true;
        }

        if (isWolf && !isRottenFlesh) {
            actionBar(player, "The wolf isn't interested, but he looks hungry... maybe some zombie meat.");
            return true;
        }

        if (isVillager && !isVillagerGift) {
            actionBar(player, "The villager isn't interested in that. Maybe a flower or a stick.");
            return true;
        }

        if (isEnderman && !isEnderGiftItem) {
            handleEndermanUnwantedGiftHint((EnderMan) mob, player);
            return true;
        }

        /* Accept gift and start */
        // The enderman is calmed and its health recorded now, so the per-tick damage check starts
        // from a current value.
        if (isEnderman) {
            EnderMan ender = (EnderMan) mob;
            applyEndermanGiftCarry(ender, stack.copy());
            ender.setTarget(null);
            ender.setAggressive(false);
            t.putFloat(LAST_HP, ender.getHealth());
        }
        // Shrinking happens after the enderman reads its copy, so the carried block does not
        // depend on the stack's remaining count.
        if (!player.getAbilities().instabuild) stack.shrink(1);

        beginBattle(mob, player);
        return true;
    }

    /**
     * Membership in either enderman list; an item in neither set is refused with a hint.
     */
    private static boolean isEndermanGift(Item item) {
        return ENDERMAN_VANILLA_BLOCKS.contains(item) || ENDERMAN_EXTRA_BLOCKS.contains(item);
    }

    /**
     * Scans the main inventory for items the enderman would accept and names one chosen at random;
     * with none it falls back to a plain refusal, and that check also keeps nextInt from getting a
     * zero bound.
     */
    private static void handleEndermanUnwantedGiftHint(EnderMan ender, Player player) {
        List<ItemStack> candidates = new ArrayList<>();
        for (ItemStack invStack : player.getInventory().items) {
            if (invStack.isEmpty()) continue;
            Item it = invStack.getItem();
            if (isEndermanGift(it)) candidates.add(invStack);
        }
        if (candidates.isEmpty()) {
            actionBar(player, "He doesn't seem to want that.");
            return;
        }
        ItemStack choice = candidates.get(RNG.nextInt(candidates.size()));
        String name = choice.getHoverName().getString();
        actionBar(player, "He doesn't seem to want that... but you see him eyeing your " + name + ".");
    }

    /* ===== MOB TICK ===== */

    @SubscribeEvent
    public static void onMobTick(EntityTickEvent.Post e) {
        // Runs after every entity tick in the following order: golem targeting, enderman health
        // and leave handling, which returns early, and then the dance phase machine.
        if (!(e.getEntity() instanceof Mob mob)) return;
        if (!(mob.level() instanceof ServerLevel level)) return;
        CompoundTag t = mob.getPersistentData();

        /* Golems won't attack endermen unless they are going for a player */
        if (mob instanceof IronGolem golem) {
            // A golem targeting an enderman drops that target unless the enderman is itself
            // targeting a player.
            LivingEntity tgt = golem.getTarget();
            if (tgt instanceof EnderMan enderTarget) {
                LivingEntity entTarget = enderTarget.getTarget();
                if (!(entTarget instanceof Player)) {
                    /* Not targeting a player => treat as friendly; drop this aggro */
                    golem.setTarget(null);
                }
            }
        }

        if (mob instanceof EnderMan ender) {
            // LAST_HP is overwritten with the current health, while the local lastHp keeps last
            // tick's value for the damage check below.
            float hp = ender.getHealth();
            float maxHp = ender.getMaxHealth();
            float lastHp = t.getFloat(LAST_HP);
            t.putFloat(LAST_HP, hp);

            // For example, with maxHp 40 the scare starts at health 20 or below, and only for an
            // enderman that is in a round and not already leaving.
            boolean inScenario = t.getBoolean(BTL_ACTIVE) || t.getBoolean(LEAVE_FLAG);
            /* Hit detection / HP threshold => scare/teleport-away path */
            if (inScenario && !t.getBoolean(LEAVE_FLAG) && hp <= maxHp * 0.5f) {
                /* HP <= 50%: scare */
                t.putBoolean(LEAVE_FLAG, true);
                t.putInt(LEAVE_STAGE, 0);
                t.putInt(LEAVE_TICKS, 0);
                t.putInt(LEAVE_REASON, 1); // hit-based
                lastHp = hp; // the hit that scares it is not a hit while leaving
            }

            if (t.getBoolean(LEAVE_FLAG)) {
                // The 0.01 margin ignores float noise; any real health loss while leaving despawns
                // at once. Because both branches return, a leaving enderman never reaches the
                // dance logic.
                if (hp < lastHp - 0.01f) {
                    // Take more damage while leaving => despawn immediately
                    immediateEndermanDespawn(ender, level, t);
                    return;
                }
                handleEndermanLeaving(ender, level, t);
                return;
            }
        }

        /* Dance logic */
        if (!(mob instanceof IronGolem) && !(mob instanceof EnderMan) &&
                !(mob instanceof Wolf) && !(mob instanceof Villager)) return;
        // Only mobs with an active round continue past this point.
        if (!t.getBoolean(BTL_ACTIVE)) return;

        UUID pid = readUUID(t, BTL_PLAYER);
        // An empty or unparsable partner UUID ends the round.
        if (pid == null) { endRoundCleanup(mob); return; }

        // The partner is looked up across the whole server; being offline, removed or dead ends
        // the round and starts the cooldown.
        ServerPlayer p = level.getServer().getPlayerList().getPlayer(pid);
        if (p == null || p.isRemoved() || p.isDeadOrDying()) {
            endRoundCleanup(mob);
            return;
        }

        int phase = t.getInt(PHASE);
        int ticks = t.getInt(TICKS);
        // The countdown is lowered before dispatch, so a phase set to TICKS 1 acts on the very
        // next mob tick.
        if (ticks > 0) { ticks--; t.putInt(TICKS, ticks); }

        /* Dance Enderman: never attack, and teleport near partner when too far */
        if (mob instanceof EnderMan enderInDance) {
            enderInDance.setTarget(null);
            enderInDance.setAggressive(false);

            double dist2 = enderInDance.distanceToSqr(p);
            if (dist2 > 16.0 * 16.0) {
                /* Teleport within 3-5 blocks of partner if too far */
                double dist = 3.0 + RNG.nextDouble() * 2.0;
                Vec3 look = p.getLookAngle();
                double dx = look.x;
                double dz = look.z;
                // Looking nearly straight up or down leaves almost no horizontal component
                // (squared length under 1e-4), so a random direction is used instead.
                if (dx * dx + dz * dz < 1.0e-4) {
                    /* If looking straight up/down, pick random horizontal dir */
                    double angle = RNG.nextDouble() * Math.PI * 2.0;
                    dx = Math.cos(angle);
                    dz = Math.sin(angle);
                }
                // Normalising the horizontal part makes dist the true offset; for example a look
                // of (0.6, y, 0) becomes (1, 0).
                double len = Math.sqrt(dx * dx + dz * dz);
                dx /= len;
                dz /= len;
                double tx = p.getX() + dx * dist;
                double tz = p.getZ() + dz * dist;
                double ty = p.getY();
                safeTeleport(enderInDance, level, tx, ty, tz);
            }
        }

        // Every phase change resets this counter, so the round ends on the 601st tick without one,
        // with a message and the usual cooldown.
        int idle = t.getInt(IDLE_TICKS);
        t.putInt(IDLE_TICKS, ++idle);
        if (idle > OPP_IDLE_LIMIT) {
            actionBar(p, "The dance ends as your partner wanders off.");
            endRoundCleanup(mob);
            return;
        }

        // Gift pause: the acceptance text is repeated every tick, and after 120 ticks the first
        // demo starts.
        if (phase == 5) {
            actionBar(p, giftChallengeText(mob));
            if (ticks <= 0) { t.putInt(PHASE,0); t.putInt(TICKS,1); t.putInt(IDLE_TICKS,0); }
            return;
        }

        // idle was just raised, so it is 1 on the first tick of a phase and on every demo tick.
        if ((phase == 0 || phase == 3) && (idle % 10 == 1)) {
            p.displayClientMessage(Component.literal("Opponent's turn...")
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC), true);
        }

        // During the input window the mob watches the player's eyes.
        if (phase == 1) {
            mob.getLookControl().setLookAt(p.getX(), p.getEyeY(), p.getZ());
        }

        // Demos run while PHASE is 3 and return before dispatch, resetting the idle counter on
        // each tick.
        int demo = t.getInt(DM_ACTIVE);
        if (demo != 0) {
            alignHeadToBody(mob);
            // Turns at most 15 degrees per tick: 90 degrees takes 6 ticks and 720 takes 48, with
            // min handling a remainder below 15.
            if (demo == 1) {
                mob.getNavigation().stop();
                int remain = t.getInt(DM_REMAIN);
                int dir = t.getInt(DM_DIR);
                int stepDeg = Math.min(15, remain);
                rotateBy(mob, dir * stepDeg);
                alignHeadToBody(mob);
                remain -= stepDeg;
                if (remain <= 0) { t.putInt(DM_ACTIVE, 0); t.putInt(DM_REMAIN, 0); }
                else             { t.putInt(DM_REMAIN, remain); }
                t.putInt(IDLE_TICKS, 0);
                return;
            }
            // Hop demo as a two-state loop: launch when grounded and mark it airborne, then count
            // one hop when it is grounded again, until the count reaches zero.
            if (demo == 2) {
                int hopsLeft = t.getInt(DM_REMAIN);
                int inAir    = t.getInt(DM_HOP_AIR);
                if (inAir == 0) {
                    if (mob.onGround()) { hop(mob); t.putInt(DM_HOP_AIR, 1); }
                } else if (mob.onGround()) {
                    hopsLeft--; t.putInt(DM_HOP_AIR, 0);
                    if (hopsLeft <= 0) { t.putInt(DM_ACTIVE, 0); t.putInt(DM_REMAIN, 0); }
                    else               { t.putInt(DM_REMAIN, hopsLeft); }
                }
                t.putInt(IDLE_TICKS, 0);
                return;
            }
        }

        // Checkmark pause: after 20 ticks the next step's demo starts.
        if (phase == 2) { if (ticks <= 0) { t.putInt(PHASE,0); t.putInt(TICKS,1); t.putInt(IDLE_TICKS,0); } return; }

        int wave = t.getInt(WAVE);
        int step = t.getInt(STEP);

        // Starts the demo for the current step; a missing plan or an index out of range ends the
        // round instead of throwing.
        if (phase == 0) {
            if (ticks <= 0) {
                PlayerState ps = PLAYER_STATES.get(pid);
                if (ps == null || ps.plan == null) { endRoundCleanup(mob); return; }

                if (wave < 0 || wave >= ps.plan.waves.length) { endRoundCleanup(mob); return; }
                List<StepDef> steps = ps.plan.waves[wave];
                if (steps.isEmpty() || step < 0 || step >= steps.size()) { endRoundCleanup(mob); return; }

                StepDef sd = steps.get(step);
                if (sd.type == Cue.LEFT || sd.type == Cue.RIGHT) {
                    // demoDir is used when set, otherwise the sign follows the cue type; generated
                    // turn steps always carry ±1.
                    int sign = (sd.demoDir != 0) ? sd.demoDir : (sd.type == Cue.LEFT ? -1 : +1);
                    t.putInt(DM_ACTIVE, 1);
                    t.putInt(DM_REMAIN, sd.degreesNeeded);
                    t.putInt(DM_DIR, sign);
                } else {
                    t.putInt(DM_ACTIVE, 2);
                    t.putInt(DM_REMAIN, sd.hopsNeeded);
                    t.putInt(DM_HOP_AIR, 0);
                }
                t.putInt(PHASE, 3);
                t.putInt(IDLE_TICKS, 0);
            }
            return;
        }

        // Reached only once the demo branch has cleared DM_ACTIVE; then the pre-input buffer
        // starts.
        if (phase == 3) {
            if (t.getInt(DM_ACTIVE) == 0) {
                t.putInt(PHASE, 4);
                t.putInt(TICKS, PRE_INPUT_BUFFER);
                t.putInt(IDLE_TICKS, 0);
            }
            return;
        }

        // Opening the window resets the player's accumulators and takes a fresh yaw and ground
        // snapshot, so movement during the demo and buffer does not count.
        if (phase == 4) {
            if (ticks <= 0) {
                t.putInt(PHASE, 1);
                t.putInt(TICKS, INPUT_WINDOW);
                t.putInt(IDLE_TICKS, 0);
                PlayerState ps = PLAYER_STATES.get(pid);
                if (ps != null) {
                    ps.rotAcc = 0f; ps.hopsSeen = 0;
                    ps.lastYaw = p.getYRot(); ps.lastOnGround = p.onGround();
                }
            }
            return;
        }

        // The window ran out before the step was met.
        if (phase == 1) { if (ticks <= 0) loseBattle(mob, p); return; }
    }

    /* ===== PLAYER TICK (INPUT) ===== */

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post e) {
        // Runs on every player tick. It finds the player's round mob within 16 blocks and judges
        // input only during phase 1, so a partner that is farther away gets no input until the
        // window times out.
        Player p = e.getEntity();
        if (!(p.level() instanceof ServerLevel level)) return;

        Mob mob = findBattlingMobFor(level, p);
        if (mob == null) return;
        if (mob.isRemoved() || mob.isDeadOrDying()) { endRoundCleanup(mob); return; }

        CompoundTag t = mob.getPersistentData();
        if (!t.getBoolean(BTL_ACTIVE)) return;
        if (t.getInt(PHASE) != 1) return;

        UUID pid = p.getUUID();
        // A state created here has no plan, and the check below then ignores input.
        PlayerState ps = PLAYER_STATES.computeIfAbsent(pid, id -> new PlayerState());

        int wave = t.getInt(WAVE);
        int step = t.getInt(STEP);
        if (ps.plan == null || wave < 0 || wave >= ps.plan.waves.length) return;
        List<StepDef> steps = ps.plan.waves[wave];
        if (steps.isEmpty() || step < 0 || step >= steps.size()) return;
        StepDef sd = steps.get(step);

        float yaw = p.getYRot();
        // The wrapped delta keeps a crossing of ±180 small; for example yaw going from 170 to -170
        // gives a raw -340, which becomes +20.
        float dyaw = normalizeYawDelta(yaw - ps.lastYaw);
        ps.rotAcc += dyaw;
        ps.lastYaw = yaw;

        boolean onGround = p.onGround();
        // A jump counts only on leaving the ground with upward speed over 0.1, so walking off an
        // edge is not a hop.
        boolean jumped = (ps.lastOnGround && !onGround && p.getDeltaMovement().y > 0.1);
        if (jumped) ps.hopsSeen++;
        ps.lastOnGround = onGround;

        boolean success = false;

        if (sd.type == Cue.LEFT || sd.type == Cue.RIGHT) {
            // Only rotation in the required direction counts (the code treats positive yaw as a
            // right turn), and turning the wrong way must be undone first. For example, needing
            // 360 right with rotAcc 180 gives frac 0.5, or five filled cells.
            float have = sd.rightDir ? Math.max(0f, ps.rotAcc) : Math.max(0f, -ps.rotAcc);
            float frac = clamp01(have / sd.degreesNeeded);
            progressHudTurn(p, frac, sd.rightDir);
            success = have >= sd.degreesNeeded;
        } else {
            // Extra hops are capped, so they neither overflow the HUD nor carry into the next
            // step.
            int have = Math.min(ps.hopsSeen, sd.hopsNeeded);
            progressHudHops(p, have, sd.hopsNeeded);
            success = have >= sd.hopsNeeded;
        }

        // The player is cast to ServerPlayer without a check; this relies on the ServerLevel test
        // above.
        if (success) advanceStepOrWave(level, mob, (ServerPlayer) p);
    }

    /* ===== ENDERMAN ESCAPE + DESPAWN (50% HP or hit) ===== */

    private static void handleEndermanLeaving(EnderMan ender, ServerLevel level, CompoundTag t) {
        ender.setTarget(null);
        ender.setAggressive(false);

        int stage = t.getInt(LEAVE_STAGE);
        int ticks = t.getInt(LEAVE_TICKS);
        if (ticks > 0) {
            t.putInt(LEAVE_TICKS, ticks - 1);
            return;
        }

        if (stage == 0) {
            /* Reward-based escape message */
            if (t.getInt(LEAVE_REASON) == 0) {
                // The farewell message goes only to a nearby player and only on the reward path.
                Player nearest = level.getNearestPlayer(ender, 16.0);
                if (nearest != null) {
                    actionBar(nearest, "It looks like your enderman friend went off somewhere.");
                }
            }

            /* Stage 0: teleport far and give short grace period */
            double dist = 20.0 + RNG.nextDouble() * 10.0; // 20–30 blocks
            double angle = RNG.nextDouble() * Math.PI * 2.0;
            double dx = Math.cos(angle) * dist;
            double dz = Math.sin(angle) * dist;
            double tx = ender.getX() + dx;
            double tz = ender.getZ() + dz;
            double ty = ender.getY();

            safeTeleport(ender, level, tx, ty, tz);

            t.putInt(LEAVE_STAGE, 1);
            t.putInt(LEAVE_TICKS, 40); // grace
            return;
        }

        /* Stage 1: despawn with particles */
        immediateEndermanDespawn(ender, level, t);
    }

    /**
     * Cleans up the round first, which releases the player and clears the round keys, then shows
     * 20 portal particles in a 2x1x2 box at the feet. The scared message is sent only for
     * hit-based leaves, and then the entity is removed.
     */
    private static void immediateEndermanDespawn(EnderMan ender, ServerLevel level, CompoundTag t) {
        endRoundCleanup(ender);

        Vec3 pos = ender.position();
        for (int i = 0; i < 20; i++) {
            double ox = (RNG.nextDouble() - 0.5) * 2.0;
            double oy = RNG.nextDouble();
            double oz = (RNG.nextDouble() - 0.5) * 2.0;
            level.sendParticles(ParticleTypes.PORTAL,
                    pos.x + ox, pos.y + oy, pos.z + oz,
                    1, 0, 0, 0, 0.0);
        }

        Player nearest = level.getNearestPlayer(ender, 16.0);
        if (nearest != null) {
            int reason = t.getInt(LEAVE_REASON);
            if (reason == 1) {
                actionBar(nearest, "Your enderman friend got scared and ran away!");
            }
        }

        ender.discard();
    }

    /* ===== BATTLE CONTROL ===== */

    private static void beginBattle(Mob mob, Player p) {
        // Phase 5 with TICKS 120 makes the mob tick show the gift pause before the first demo.
        CompoundTag t = mob.getPersistentData();
        t.putBoolean(BTL_ACTIVE, true);
        t.putString(BTL_PLAYER, p.getUUID().toString());
        t.putInt(WAVE, 0);
        t.putInt(STEP, 0);
        t.putInt(PHASE, 5);
        t.putInt(TICKS, GIFT_PAUSE_TICKS);
        t.putInt(IDLE_TICKS, 0);

        ACTIVE_PLAYERS.add(p.getUUID());

        /* Determine if mirroring is allowed (mob facing weirdly backwards) */
        boolean mirrorOkay = true;
        {
            Vec3 look = mob.getLookAngle();
            Vec3 toPlayer = new Vec3(p.getX() - mob.getX(), 0.0, p.getZ() - mob.getZ());
            if (toPlayer.lengthSqr() > 1.0e-4) {
                toPlayer = toPlayer.normalize();
                Vec3 lookFlat = new Vec3(look.x, 0.0, look.z);
                if (lookFlat.lengthSqr() > 1.0e-4) {
                    lookFlat = lookFlat.normalize();
                    double dot = lookFlat.x * toPlayer.x + lookFlat.z * toPlayer.z;
                    if (dot < 0.0) {
                        mirrorOkay = false;
                    }
                }
            }
        }

        // The plan is kept in PLAYER_STATES, keyed by the player, not on the mob, so it does not
        // survive a server restart. When the plan is missing, the mob tick ends the round or the
        // input window runs out.
        PlayerState ps = PLAYER_STATES.computeIfAbsent(p.getUUID(), id -> new PlayerState());
        ps.plan = new Plan();

        // Kept across waves, and the do-while below redraws until the sign differs, so the mob's
        // turns strictly alternate sides after the first one.
        int lastMobSign = 0; // -1 left, +1 right

        for (int w = 0; w < 3; w++) {
            // Each wave's budget is 300 degrees and 8 hops. From 300 only the 90 option fits,
            // giving 300, 210, 120, 30. Below 90 all three options are offered, so every wave has
            // three 90-degree turns and a last one of 90, 360 or 720. Turns and hop segments are
            // interleaved at random.
            int remainingDegrees = 300;
            int remainingHops = 8;

            while (remainingDegrees > 0 || remainingHops > 0) {
                boolean canTurn = remainingDegrees > 0;
                boolean canHop  = remainingHops > 0;
                boolean chooseTurn;

                if (!canHop) {
                    chooseTurn = true;
                } else if (!canTurn) {
                    chooseTurn = false;
                } else {
                    chooseTurn = RNG.nextBoolean();
                }

                if (chooseTurn) {
                    /* Turn block */
                    int[] options = new int[]{90, 360, 720};
                    List<Integer> avail = new ArrayList<>();
                    for (int opt : options) {
                        if (opt <= remainingDegrees || remainingDegrees < 90) {
                            avail.add(opt);
                        }
                    }
                    int chosen;
                    if (avail.isEmpty()) {
                        chosen = remainingDegrees;
                    } else {
                        chosen = avail.get(RNG.nextInt(avail.size()));
                    }

                    /* Choose mob turn direction, avoid repeating same side */
                    int mobSign;
                    do {
                        mobSign = RNG.nextBoolean() ? +1 : -1; // +1 right, -1 left
                    } while (lastMobSign != 0 && mobSign == lastMobSign);
                    lastMobSign = mobSign;

                    // Only 90-degree steps can be mirrored: when the mob faces the player, the
                    // player turns opposite to the demo sign (mob +1 means the player turns LEFT).
                    // 360 and 720 steps follow the mob's sign.
                    boolean mirrorStep = (chosen < 180) && mirrorOkay;
                    boolean playerRight = mirrorStep ? (mobSign < 0) : (mobSign > 0);

                    StepDef sd = new StepDef();
                    sd.type = playerRight ? Cue.RIGHT : Cue.LEFT;
                    sd.degreesNeeded = chosen;
                    sd.hopsNeeded = 0;
                    sd.rightDir = playerRight;
                    sd.demoDir = mobSign;
                    ps.plan.waves[w].add(sd);

                    remainingDegrees -= chosen;
                    if (remainingDegrees < 0) remainingDegrees = 0;
                } else {
                    /* Hop block */
                    int maxSeg = Math.min(3, remainingHops);
                    // Splits the 8-hop budget into segments of 1 to 3 hops, never more than the
                    // hops still left.
                    int hops = 1 + RNG.nextInt(maxSeg); // 1..3
                    StepDef sd = new StepDef();
                    sd.type = Cue.HOP;
                    sd.hopsNeeded = hops;
                    sd.degreesNeeded = 0;
                    sd.rightDir = true;
                    sd.demoDir = 0;
                    ps.plan.waves[w].add(sd);

                    remainingHops -= hops;
                }
            }

            /* Failsafe: guarantee at least one move */
            if (ps.plan.waves[w].isEmpty()) {
                StepDef sd = new StepDef();
                sd.type = Cue.RIGHT;
                sd.degreesNeeded = 360;
                sd.hopsNeeded = 0;
                sd.rightDir = true;
                sd.demoDir = +1;
                ps.plan.waves[w].add(sd);
            }
        }

        // Reset here, and again when phase 4 opens the window.
        ps.rotAcc = 0f; ps.hopsSeen = 0;
        ps.lastYaw = p.getYRot(); ps.lastOnGround = p.onGround();

        actionBar(p, giftChallengeText(mob));
    }

    private static String giftChallengeText(Mob mob) {
        if (mob instanceof IronGolem) return "The iron golem accepts your gift of friendship.";
        if (mob instanceof EnderMan) return "The enderman accepts your token of friendship.";
        if (mob instanceof Wolf) return "You suspect that's probably his favorite food.";
        if (mob instanceof Villager) return "The villager accepts your gift.";
        return "Your partner accepts your gift of friendship.";
    }

    /**
     * Called on success. It shows a checkmark, and either moves to the next step or to the next
     * wave's first step with a 20-tick pause. After the last step of wave 2 it gives the reward
     * and ends the round. The literal 3 matches the size of Plan.waves.
     */
    private static void advanceStepOrWave(ServerLevel level, Mob mob, ServerPlayer p) {
        CompoundTag t = mob.getPersistentData();
        UUID pid = p.getUUID();
        PlayerState ps = PLAYER_STATES.get(pid);
        if (ps == null || ps.plan == null) { endRoundCleanup(mob); return; }

        int wave = t.getInt(WAVE);
        int step = t.getInt(STEP);
        if (wave < 0 || wave >= ps.plan.waves.length) { endRoundCleanup(mob); return; }

        List<StepDef> steps = ps.plan.waves[wave];
        if (steps.isEmpty()) { endRoundCleanup(mob); return; }

        actionBar(p, "✔");
        t.putInt(IDLE_TICKS, 0);

        step++;
        if (step < steps.size()) {
            t.putInt(STEP, step);
            t.putInt(PHASE, 2);
            t.putInt(TICKS, CHECKMARK_TICKS);
            return;
        }

        wave++;
        if (wave < 3) {
            t.putInt(WAVE, wave);
            t.putInt(STEP, 0);
            t.putInt(PHASE, 2);
            t.putInt(TICKS, CHECKMARK_TICKS);
            return;
        }

        victoryReward(mob, p);
        endRoundCleanup(mob);
    }

    private static void loseBattle(Mob mob, Player p) {
        actionBar(p, "Too slow!");
        endRoundCleanup(mob);
    }

    /**
     * Every round end goes through here, whether won, lost, idle or with the player gone. Golems,
     * wolves and villagers get a cooldown of now plus 24000 ticks that never shortens an existing
     * one. The partner UUID is read before its key is removed. Reward flags and enderman leave
     * keys are left untouched.
     */
    private static void endRoundCleanup(Mob mob) {
        CompoundTag t = mob.getPersistentData();

        UUID pid = readUUID(t, BTL_PLAYER);

        /* 20-minute cooldown, stored in game-time ticks */
        if (mob.level() instanceof ServerLevel lvl) {
            long now = lvl.getGameTime();
            long newUntil = now + CD_TICKS_20_MIN;

            if (mob instanceof IronGolem) {
                long old = t.getLong(GOLEM_CD_UNTIL);
                if (newUntil > old) t.putLong(GOLEM_CD_UNTIL, newUntil);
            }
            if (mob instanceof Wolf) {
                long old = t.getLong(WOLF_CD_UNTIL);
                if (newUntil > old) t.putLong(WOLF_CD_UNTIL, newUntil);
            }
            if (mob instanceof Villager) {
                long old = t.getLong(VILLAGER_CD_UNTIL);
                if (newUntil > old) t.putLong(VILLAGER_CD_UNTIL, newUntil);
            }
        }

        /* Clear all scenario NBT keys */
        t.remove(BTL_ACTIVE);
        t.remove(BTL_PLAYER);
        t.remove(WAVE);
        t.remove(STEP);
        t.remove(PHASE);
        t.remove(TICKS);
        t.remove(DM_ACTIVE);
        t.remove(DM_REMAIN);
        t.remove(DM_DIR);
        t.remove(DM_HOP_AIR);
        t.remove(IDLE_TICKS);

        if (pid != null) {
            // Both static entries are removed only when the UUID parsed; these two removals are
            // what let the player start a new round.
            PLAYER_STATES.remove(pid);
            ACTIVE_PLAYERS.remove(pid);
        }
    }

    /* ===== REWARDS ===== */

    private static void victoryReward(Mob mob, Player p) {
        if (mob instanceof IronGolem golem) {
            CompoundTag t = golem.getPersistentData();
            if (!t.getBoolean(GOLEM_REWARDED)) {
                t.putBoolean(GOLEM_REWARDED, true);
                ItemStack iron = new ItemStack(Items.IRON_INGOT, 4);
                golem.spawnAtLocation(iron, 0.25F);
                actionBar(p, "The iron golem quietly hands you four iron bars.");
            }
            return;
        }

        if (mob instanceof Wolf wolf) {
            int bones = 1 + RNG.nextInt(2); // 1–2
            if (bones > 0) {
                wolf.spawnAtLocation(new ItemStack(Items.BONE, bones), 0.25F);
                actionBar(p, "The wolf drops a couple of bones for you.");
            }
            return;
        }

        if (mob instanceof EnderMan ender) {
            CompoundTag t = ender.getPersistentData();
            t.putBoolean(PEARL_FLAG, true);

            // 3% chance of a single turtle egg, otherwise four ender pearls.
            boolean turtle = RNG.nextDouble() < 0.03; // 3%
            ItemStack reward;
            if (turtle) {
                reward = new ItemStack(Items.TURTLE_EGG, 1);
            } else {
                reward = new ItemStack(Items.ENDER_PEARL, 4);
            }
            ender.spawnAtLocation(reward, 0.25F);
            if (turtle) {
                actionBar(p, "It looks like the enderman left behind an egg of some kind.");
            }

            /* Schedule the enderman's departure */
            t.putBoolean(LEAVE_FLAG, true);
            t.putInt(LEAVE_STAGE, 0);
            t.putInt(LEAVE_TICKS, 60);  // ~3s before actually jumping away
            t.putInt(LEAVE_REASON, 0);  // reward-based
            // Taking the health now keeps any damage before the reward from counting against the
            // leave check.
            t.putFloat(LAST_HP, ender.getHealth());
            return;
        }

        if (mob instanceof Villager villager) {
            ItemStack bed = new ItemStack(Items.WHITE_BED, 1);
            villager.spawnAtLocation(bed, 0.25F);
            actionBar(p, "The villager quietly leaves you a bed.");
        }
    }

    /* Rewarded golems drop only a single poppy */
    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent e) {
        if (!(e.getEntity() instanceof IronGolem golem)) return;
        if (!(golem.level() instanceof ServerLevel level)) return;

        CompoundTag t = golem.getPersistentData();
        if (!t.getBoolean(GOLEM_REWARDED)) return;

        e.getDrops().clear();
        ItemStack poppy = new ItemStack(Items.POPPY, 1);
        ItemEntity drop = new ItemEntity(level,
                golem.getX(), golem.getY() + 0.5, golem.getZ(), poppy);
        e.getDrops().add(drop);
    }

    /* ===== HELPERS ===== */

    private static void applyEndermanGiftCarry(EnderMan enderman, ItemStack gift) {
        if (gift.getItem() instanceof BlockItem bi) {
            enderman.setCarriedBlock(bi.getBlock().defaultBlockState());
        }
    }

    /**
     * Adds to the body yaw and copies it to head and body, so the demo turn shows at once and head
     * and body do not lag behind.
     */
    private static void rotateBy(Mob mob, float degrees) {
        mob.setYRot(mob.getYRot() + degrees);
        mob.setYHeadRot(mob.getYRot());
        mob.setYBodyRot(mob.getYRot());
    }

    private static void alignHeadToBody(Mob mob) {
        mob.setYHeadRot(mob.getYRot());
        mob.setYBodyRot(mob.getYRot());
    }

    /**
     * Sets upward speed to 0.48 while keeping horizontal motion; the impulse flag marks the
     * velocity change.
     */
    private static void hop(Mob mob) {
        Vec3 v = mob.getDeltaMovement();
        mob.setDeltaMovement(v.x, 0.48, v.z);
        mob.hasImpulse = true;
    }

    /**
     * Wraps to the range -180 to 180; for example 350 becomes -10 and -200 becomes 160.
     */
    private static float normalizeYawDelta(float dyaw) {
        while (dyaw > 180f)  dyaw -= 360f;
        while (dyaw < -180f) dyaw += 360f;
        return dyaw;
    }

    private static float clamp01(float f) { return f < 0 ? 0 : (f > 1 ? 1 : f); }

    /**
     * The true flag shows the text in the action bar instead of chat; players that are not
     * ServerPlayer get nothing.
     */
    private static void actionBar(Player p, String msg) {
        if (p instanceof ServerPlayer sp)
            sp.displayClientMessage(Component.literal(msg), true);
    }

    /**
     * Finds the first mob within 16 blocks whose active round names this player; it runs on every
     * player tick.
     */
    private static Mob findBattlingMobFor(ServerLevel level, Player p) {
        AABB box = p.getBoundingBox().inflate(16.0);
        List<Mob> nearby = level.getEntitiesOfClass(Mob.class, box,
                candidate -> candidate.getPersistentData().getBoolean(BTL_ACTIVE));
        for (Mob m : nearby) {
            CompoundTag t = m.getPersistentData();
            UUID pid = readUUID(t, BTL_PLAYER);
            if (pid != null && pid.equals(p.getUUID())) return m;
        }
        return null;
    }

    /**
     * An empty or malformed value gives null instead of an exception, and callers treat null as
     * having no partner.
     */
    private static UUID readUUID(CompoundTag t, String key) {
        try {
            String s = t.getString(key);
            if (s.isEmpty()) return null;
            return UUID.fromString(s);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Draws ten cells and rounds to the nearest cell, so frac 0.46 shows 5 filled cells and frac
     * 0.94 shows 9.
     */
    private static void progressHudTurn(Player p, float frac, boolean right) {
        frac = clamp01(frac);
        int bars = Math.round(frac * 10);
        StringBuilder sb = new StringBuilder(right ? "→ turn: [" : "← turn: [");
        for (int i = 0; i < 10; i++) sb.append(i < bars ? "█" : "░");
        sb.append("]");
        p.displayClientMessage(Component.literal(sb.toString()), true);
    }

    /**
     * The count shown never exceeds the requirement, for example "2/3".
     */
    private static void progressHudHops(Player p, int have, int need) {
        have = Math.min(have, need);
        String msg = "↑ hops: " + have + "/" + need;
        p.displayClientMessage(Component.literal(msg), true);
    }

    /* Safe teleport that tries a small upward ladder so we don't embed in blocks */
    private static void safeTeleport(EnderMan e, ServerLevel level, double x, double y, double z) {
        // Tries the target height and up to 4 blocks above it, using the first height where the
        // moved bounding box is free of collisions; if none is free it falls back to the target
        // height. The ground under the chosen spot is not checked.
        for (int dy = 0; dy <= 4; dy++) {
            double ty = y + dy;
            if (level.noCollision(e, e.getBoundingBox().move(x - e.getX(), ty - e.getY(), z - e.getZ()))) {
                e.teleportTo(x, ty, z);
                return;
            }
        }
        /* Fallback: force teleport without collision check */
        e.teleportTo(x, y, z);
    }
}
