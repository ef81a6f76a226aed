// Stand-in for Minecraft's level: its entities, by id and UUID.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public abstract class Level {
    /** isClientSide */
    public final boolean f_46443_;
    protected final List<Entity> entities;

    protected Level(boolean clientSide) {
        this(clientSide, new ArrayList<>());
    }

    /** A level that shares another's entity list: the client's view of the integrated server's level. */
    protected Level(boolean clientSide, List<Entity> entities) {
        this.f_46443_ = clientSide;
        this.entities = entities;
    }

    /** getEntity(id) */
    public Entity m_6815_(int id) {
        for (Entity entity : entities) if (entity.m_19879_() == id) return entity;
        return null;
    }

    /** players */
    public List<? extends Player> m_6907_() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities) if (entity instanceof Player player) players.add(player);
        return players;
    }

    /** getPlayerByUUID */
    public Player m_46003_(UUID id) {
        for (Player player : m_6907_()) if (player.m_20148_().equals(id)) return player;
        return null;
    }
}
