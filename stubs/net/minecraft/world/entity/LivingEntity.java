package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

/**
 * Stand-in for the game's LivingEntity: health, head and body yaw, jumping and death. Health at
 * zero is death: LivingDropsEvent is posted with the usual drops, which land in the world unless
 * it is cancelled, and the body is removed 20 ticks later.
 */
public abstract class LivingEntity extends Entity {
    private final float maxHealth;
    private float health;
    private float yHeadRot, yBodyRot;
    private int deathTime;

    protected LivingEntity(Level level, float width, float height, float maxHealth) {
        super(level, width, height);
        this.maxHealth = maxHealth;
        this.health = maxHealth;
    }

    public float getHealth() { return health; }
    public float getMaxHealth() { return maxHealth; }
    public boolean isDeadOrDying() { return health <= 0; }

    public void setHealth(float value) {
        boolean wasAlive = !isDeadOrDying();
        health = Math.max(0, Math.min(maxHealth, value));
        if (wasAlive && isDeadOrDying()) die();
    }

    public void setYHeadRot(float yHeadRot) { this.yHeadRot = yHeadRot; }
    public void setYBodyRot(float yBodyRot) { this.yBodyRot = yBodyRot; }

    /** Leaves the ground with the game's upward jump speed. */
    public void jumpFromGround() {
        setDeltaMovement(getDeltaMovement().x, 0.42, getDeltaMovement().z);
        hasImpulse = true;
    }

    /** What this entity drops when it dies. */
    protected List<ItemStack> deathLoot() { return List.of(); }

    private void die() {
        List<ItemEntity> drops = new ArrayList<>();
        for (ItemStack stack : deathLoot()) drops.add(new ItemEntity(level(), getX(), getY(), getZ(), stack));
        if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, drops)).isCanceled()) {
            drops.forEach(level()::addFreshEntity);
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (isDeadOrDying() && ++deathTime >= 20) discard();
    }
}
