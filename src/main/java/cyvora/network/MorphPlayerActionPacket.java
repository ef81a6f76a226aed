/*
 * Sent from client to server, it names a target player by UUID and asks either to morph them into
 * Verity or to undo it. The handler runs on the server thread. It checks the sender's rights,
 * looks up the target among online players, then chooses morph, ascension recovery or ordinary
 * restore.
 */
package cyvora.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import cyvora.control.AscensionSystem;
import cyvora.control.MorphPlayerAction;
import cyvora.control.MorphSystem;
import cyvora.control.SunnyWorldTools;
import cyvora.survival.SurvivalAccess;

public record MorphPlayerActionPacket(UUID playerId, MorphPlayerAction action) {
    public static void encode(MorphPlayerActionPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130077_(packet.playerId);
        buffer.m_130068_(packet.action);
    }

    public static MorphPlayerActionPacket decode(FriendlyByteBuf buffer) {
        return new MorphPlayerActionPacket(buffer.m_130259_(), buffer.m_130066_(MorphPlayerAction.class));
    }

    public static void handle(MorphPlayerActionPacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            // The sender passes if either SurvivalAccess.canUseMorph or the "morph" world-tool
            // permission allows it; otherwise the request is ignored without a reply.
            if (player == null || (!SurvivalAccess.canUseMorph(player) && !SunnyWorldTools.isAllowed(player, "morph"))) return;
            // The lookup only finds players currently online, so a target who left after the panel
            // opened yields null.
            ServerPlayer target = player.f_8924_.m_6846_().m_11259_(packet.playerId);
            if (target == null) {
                player.m_213846_(Component.m_237113_("That player is no longer online."));
                return;
            }
            // Any action other than MORPH_VERITY counts as a restore. A target that is
            // ascension-active or fused is recovered through AscensionSystem instead of
            // MorphSystem.
            if (packet.action == MorphPlayerAction.MORPH_VERITY) MorphSystem.morphIntoVerity(player, target);
            else if (AscensionSystem.isActive(target) || AscensionSystem.isFused(target)) AscensionSystem.recoverPlayer(target, true);
            else MorphSystem.restorePlayer(player, target);
        });
        // Marked handled right away; the queued work runs later on the server thread.
        ctx.setPacketHandled(true);
    }
}
