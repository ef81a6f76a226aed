/*
 * Asks the server to run one MorphAbility for the sender. On the main thread, the handler drops
 * the packet unless the sender is morphed. It then needs either the survival morph access or
 * SunnyWorldTools allowing "morph", and only then calls MorphSystem.useAbility.
 */
package cyvora.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import cyvora.control.MorphAbility;
import cyvora.control.MorphSystem;
import cyvora.control.SunnyWorldTools;
import cyvora.survival.SurvivalAccess;

public record MorphAbilityPacket(MorphAbility ability) {
    public static void encode(MorphAbilityPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130068_(packet.ability);
    }

    public static MorphAbilityPacket decode(FriendlyByteBuf buffer) {
        return new MorphAbilityPacket(buffer.m_130066_(MorphAbility.class));
    }

    public static void handle(MorphAbilityPacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            // Morph keys are sent on every press; stay silent unless the sender is morphed.
            if (player == null || !MorphSystem.isMorphed(player)) return;
            // Either grant is enough: a player without survival access still passes when
            // SunnyWorldTools allows "morph".
            if (!SurvivalAccess.canUseMorph(player) && !SunnyWorldTools.isAllowed(player, "morph")) return;
            MorphSystem.useAbility(player, packet.ability);
        });
        ctx.setPacketHandled(true);
    }
}
