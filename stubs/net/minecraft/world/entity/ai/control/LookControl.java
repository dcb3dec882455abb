package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

/** Stand-in for the game's LookControl: on the mob's next tick its head turns to the point it was told to look at. */
public class LookControl {
    private final Mob mob;
    private double wantedX, wantedZ;
    private boolean hasWanted;

    public LookControl(Mob mob) { this.mob = mob; }

    public void setLookAt(double x, double y, double z) {
        wantedX = x;
        wantedZ = z;
        hasWanted = true;
    }

    public void tick() {
        if (!hasWanted) return;
        hasWanted = false;
        mob.setYHeadRot((float) Math.toDegrees(Math.atan2(-(wantedX - mob.getX()), wantedZ - mob.getZ())));
    }
}
