// Stand-in for Minecraft's client packet listener: the connection to the server and the online players.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.world.entity.player.Player;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private final Connection connection;

    public ClientPacketListener(Minecraft minecraft, Connection connection) {
        this.minecraft = minecraft;
        this.connection = connection;
    }

    /** getConnection */
    public Connection m_104910_() { return connection; }

    /** getOnlinePlayers: one entry per player in the client's level */
    public Collection<PlayerInfo> m_105142_() {
        ClientLevel level = minecraft.f_91073_;
        if (level == null) return List.of();
        Map<UUID, PlayerInfo> players = new LinkedHashMap<>();
        for (Player player : level.m_6907_()) players.putIfAbsent(player.m_20148_(), new PlayerInfo(player.m_36316_()));
        return players.values();
    }
}
