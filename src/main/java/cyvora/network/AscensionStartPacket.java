/*
 * Client request asking the server to toggle ascension between the sending player and a target
 * player, tied to a verity entity id. The handler runs on the server work queue. It drops senders
 * that are missing or fail SurvivalAccess.canUseAscension, looks up the target by UUID, and only
 * then calls AscensionSystem.toggle.
 */
package cyvora.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import cyvora.control.AscensionSystem;
import cyvora.survival.SurvivalAccess;

public record AscensionStartPacket(UUID playerId, int verityEntityId) {
    public static void encode(AscensionStartPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130077_(packet.playerId);
        buffer.m_130130_(packet.verityEntityId);
    }

    public static AscensionStartPacket decode(FriendlyByteBuf buffer) {
        return new AscensionStartPacket(buffer.m_130259_(), buffer.m_130242_());
    }

    public static void handle(AscensionStartPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null || !SurvivalAccess.canUseAscension(player)) {
                return;
            }
            ServerPlayer target = player.f_8924_.m_6846_().m_11259_(packet.playerId);
            // If the target logged off between sending and handling, the sender gets a chat
            // message instead of a toggle.
            if (target == null) {
                player.m_213846_(Component.m_237113_("That player is no longer online."));
                return;
            }
            AscensionSystem.toggle(player, target, packet.verityEntityId);
        });
        context.setPacketHandled(true);
    }
}
