/*
 * Client request to rename the bodyguard in a given slot. The name is capped at 24 on both write
 * and read, and the slot number reaches BodyguardSystem.renameBodyguard as sent.
 */
package cyvora.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import cyvora.control.BodyguardSystem;
import cyvora.survival.SurvivalAccess;

public record BodyguardRenamePacket(int slot, String name) {
    public static void encode(BodyguardRenamePacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.slot);
        buffer.m_130072_(packet.name, 24);
    }

    public static BodyguardRenamePacket decode(FriendlyByteBuf buffer) {
        return new BodyguardRenamePacket(buffer.m_130242_(), buffer.m_130136_(24));
    }

    public static void handle(BodyguardRenamePacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // Renaming is gated by the appearance permission. Senders without it, or with no
            // sender, are ignored without any reply.
            if (player != null && SurvivalAccess.canUseAppearance(player)) {
                BodyguardSystem.renameBodyguard(player, packet.slot, packet.name);
            }
        });
        context.setPacketHandled(true);
    }
}
