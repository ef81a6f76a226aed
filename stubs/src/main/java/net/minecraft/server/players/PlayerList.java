// Stand-in for Minecraft's player list: the players on the server.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    /** A player joins: listed here and added to their level. */
    public void add(ServerPlayer player) {
        players.add(player);
        player.m_9236_().m_7967_(player);
    }

    /** getPlayers */
    public List<ServerPlayer> m_11314_() { return players; }

    /** getPlayer(uuid) */
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer player : players) if (player.m_20148_().equals(id)) return player;
        return null;
    }

    /** broadcastSystemMessage(message, overlay): every player gets it, in chat or on the action bar. */
    public void m_240416_(Component message, boolean overlay) {
        for (ServerPlayer player : new ArrayList<>(players)) player.m_5661_(message, overlay);
    }
}
