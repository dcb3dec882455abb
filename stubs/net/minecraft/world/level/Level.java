package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

/**
 * Stand-in for the game's Level: a flat, empty world with its ground at y = 0, the entities in it
 * and its game time. No blocks, chunks or light.
 */
public abstract class Level {
    protected final List<Entity> entities = new ArrayList<>();
    protected long gameTime;

    public long getGameTime() { return gameTime; }

    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        return true;
    }

    public Iterable<Entity> getAllEntities() { return Collections.unmodifiableList(entities); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities) {
            if (!e.isRemoved() && type.isInstance(e) && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) {
                found.add(type.cast(e));
            }
        }
        return found;
    }

    /** The nearest player within maxDistance of the entity, or null. */
    public Player getNearestPlayer(Entity from, double maxDistance) {
        Player nearest = null;
        double best = maxDistance * maxDistance;
        for (Entity e : entities) {
            if (e instanceof Player p && !p.isRemoved() && p.distanceToSqr(from) < best) {
                best = p.distanceToSqr(from);
                nearest = p;
            }
        }
        return nearest;
    }

    /** Only the ground can be collided with: a box is free while it stays above it. */
    public boolean noCollision(Entity entity, AABB box) { return box.minY >= 0; }
}
