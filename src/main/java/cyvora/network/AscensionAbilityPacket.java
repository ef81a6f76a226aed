/*
 * Carries one AscensionAbility from a client to the server and runs it for the sender. decode must
 * read the same single enum that encode writes. handle defers the work to the main thread through
 * enqueueWork. There, a missing sender, or one that fails SurvivalAccess.canUseAscension, makes
 * the packet do nothing.
 */
package cyvora.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import cyvora.control.AscensionAbility;
import cyvora.control.AscensionPowerSystem;
import cyvora.survival.SurvivalAccess;

public record AscensionAbilityPacket(AscensionAbility ability) {
    public static void encode(AscensionAbilityPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130068_(packet.ability);
    }

    public static AscensionAbilityPacket decode(FriendlyByteBuf buffer) {
        return new AscensionAbilityPacket(buffer.m_130066_(AscensionAbility.class));
    }

    public static void handle(AscensionAbilityPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null || !SurvivalAccess.canUseAscension(player)) {
                return;
            }
            AscensionPowerSystem.useAbility(player, packet.ability);
        });
        // The packet is marked handled at once, before the queued work has run.
        context.setPacketHandled(true);
    }
}
