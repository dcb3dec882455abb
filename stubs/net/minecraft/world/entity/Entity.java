package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for the game's Entity: a position, rotation and motion in a flat world whose ground is
 * at y = 0, with NeoForge's persistent data. No AI, rendering or networking.
 */
public abstract class Entity {
    private static final double GRAVITY = 0.08;

    private final Level level;
    private final UUID uuid = UUID.randomUUID();
    private final float width;
    private final float height;
    private final CompoundTag persistentData = new CompoundTag();
    private double x, y, z;
    private float yRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround;
    private boolean shiftKeyDown;
    private boolean removed;
    /** Set when the motion changed in a way clients must be told of. */
    public boolean hasImpulse;

    protected Entity(Level level, float width, float height) {
        this.level = level;
        this.width = width;
        this.height = height;
    }

    public Level level() { return level; }
    public UUID getUUID() { return uuid; }
    public CompoundTag getPersistentData() { return persistentData; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public double getEyeY() { return y + height * 0.85; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void teleportTo(double x, double y, double z) { setPos(x, y, z); }

    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }

    /** Yaw 0 looks along +z and yaw 90 along -x. Stand-in entities always look level. */
    public Vec3 getLookAngle() {
        double yaw = Math.toRadians(yRot);
        return new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(double dx, double dy, double dz) { deltaMovement = new Vec3(dx, dy, dz); }
    public boolean onGround() { return onGround; }

    public AABB getBoundingBox() {
        return new AABB(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2);
    }

    public double distanceToSqr(Entity other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean shiftKeyDown) { this.shiftKeyDown = shiftKeyDown; }

    public boolean isRemoved() { return removed; }
    public void discard() { removed = true; }

    /** Drops the stack as an item in the world at this entity's feet, raised by yOffset. */
    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level, x, y + yOffset, z, stack);
        level.addFreshEntity(item);
        return item;
    }

    /** One server tick: move by the motion, land on the ground or fall with gravity and drag. */
    public void tick() {
        setPos(x + deltaMovement.x, y + deltaMovement.y, z + deltaMovement.z);
        onGround = y <= 0;
        if (onGround) y = 0;
        double friction = onGround ? 0.546 : 0.91;
        double dy = onGround ? 0 : (deltaMovement.y - GRAVITY) * 0.98;
        setDeltaMovement(deltaMovement.x * friction, dy, deltaMovement.z * friction);
    }
}
