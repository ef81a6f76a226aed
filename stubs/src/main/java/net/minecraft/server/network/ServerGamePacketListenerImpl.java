// Stand-in for Minecraft's server-side play connection of one player: teleports and disconnects.
package net.minecraft.server.network;

import java.util.Set;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.RelativeMovement;

public class ServerGamePacketListenerImpl {
    /** connection */
    public final Connection f_9742_;
    /** player */
    public ServerPlayer f_9743_;
    /** Why the server disconnected this player; null while connected. */
    public Component disconnectReason;

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player) {
        this.f_9742_ = connection;
        this.f_9743_ = player;
        player.f_8906_ = this;
    }

    /** teleport(x, y, z, yRot, xRot) */
    public void m_9774_(double x, double y, double z, float yRot, float xRot) {
        m_9780_(x, y, z, yRot, xRot, Set.of());
    }

    /**
     * teleport(x, y, z, yRot, xRot, relative): the server puts the player at the absolute values given;
     * the relative flags only shape the packet the client would get.
     */
    public void m_9780_(double x, double y, double z, float yRot, float xRot, Set<RelativeMovement> relative) {
        f_9743_.m_7678_(x, y, z, yRot, xRot);
    }

    /** disconnect */
    public void m_9942_(Component reason) { this.disconnectReason = reason; }
}
