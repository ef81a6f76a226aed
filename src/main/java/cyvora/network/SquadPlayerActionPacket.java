/*
 * Lets a client change its squad with a target player's UUID and one SquadPlayerAction. On the
 * server thread, the sender must pass SurvivalAccess.canUseSquad. The action then picks one
 * BodyguardSystem call: adding or removing the UUID as an ally, or putting it into guard slot 0 or
 * 1.
 */
package cyvora.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import cyvora.control.BodyguardSystem;
import cyvora.control.SquadPlayerAction;
import cyvora.survival.SurvivalAccess;

public record SquadPlayerActionPacket(UUID playerId, SquadPlayerAction action) {
    public static void encode(SquadPlayerActionPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130077_(packet.playerId);
        buffer.m_130068_(packet.action);
    }

    public static SquadPlayerActionPacket decode(FriendlyByteBuf buffer) {
        return new SquadPlayerActionPacket(buffer.m_130259_(), buffer.m_130066_(SquadPlayerAction.class));
    }

    public static void handle(SquadPlayerActionPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null || !SurvivalAccess.canUseSquad(player)) {
                return;
            }
            // An arrow switch statement over an enum needs no default, so a constant added to
            // SquadPlayerAction without a case here is silently ignored.
            switch (packet.action) {
                case ADD -> BodyguardSystem.addAlly(player, packet.playerId);
                case REMOVE -> BodyguardSystem.removeAlly(player, packet.playerId);
                // Slot indexes are zero-based: GUARD_ONE is slot 0 and GUARD_TWO is slot 1.
                case ASSIGN_GUARD_ONE -> BodyguardSystem.assignGuard(player, 0, packet.playerId);
                case ASSIGN_GUARD_TWO -> BodyguardSystem.assignGuard(player, 1, packet.playerId);
            }
        });
        context.setPacketHandled(true);
    }
}
