package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

/** Stand-in for the game's Mob: a target, an aggressive flag, look control and navigation. */
public abstract class Mob extends LivingEntity {
    private final LookControl lookControl = new LookControl(this);
    private final PathNavigation navigation = new PathNavigation();
    private LivingEntity target;
    private boolean aggressive;

    protected Mob(Level level, float width, float height, float maxHealth) {
        super(level, width, height, maxHealth);
    }

    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity target) { this.target = target; }
    public void setAggressive(boolean aggressive) { this.aggressive = aggressive; }
    public LookControl getLookControl() { return lookControl; }
    public PathNavigation getNavigation() { return navigation; }

    @Override
    public void tick() {
        super.tick();
        // Here the look control ticks in tick, on any side; the game ticks it in the server AI
        // step.
        lookControl.tick();
    }
}
