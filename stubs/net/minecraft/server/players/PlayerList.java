package net.minecraft.server.players;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Stand-in for the game's PlayerList: the players on the server are the ones in its level. */
public class PlayerList {
    private final ServerLevel level;

    public PlayerList(ServerLevel level) { this.level = level; }

    /** The online player with that UUID, or null once the player has left. */
    public ServerPlayer getPlayer(UUID id) {
        for (Entity e : level.getAllEntities()) {
            if (e instanceof ServerPlayer p && p.getUUID().equals(id)) return p;
        }
        return null;
    }
}
