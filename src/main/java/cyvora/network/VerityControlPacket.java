/*
 * Sent from client to server, it asks to apply a ControlMode to an entity identified by its
 * numeric ID. The handler resolves the entity in the sender's level and picks one route. The
 * sender can control itself while morphed. It can control its own morph body. Otherwise the target
 * must be a normal Verity within 8 blocks: the menu owner gets full control, while another
 * resolved owner only allows squad commands.
 */
package cyvora.network;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

import cyvora.control.BodyguardSystem;
import cyvora.control.ControlMode;
import cyvora.control.MorphSystem;
import cyvora.control.VerityControlService;
import cyvora.survival.SurvivalAccess;

import varmite.verity.entity.verity.VerityEntity;

public record VerityControlPacket(int entityId, ControlMode mode) {
    public static void encode(VerityControlPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.entityId);
        buffer.m_130068_(packet.mode);
    }

    public static VerityControlPacket decode(FriendlyByteBuf buffer) {
        return new VerityControlPacket(buffer.m_130242_(), buffer.m_130066_(ControlMode.class));
    }

    public static void handle(VerityControlPacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;
            // Entity IDs are looked up only in the sender's current level, so an ID from another
            // dimension resolves to null.
            Entity target = player.m_284548_().m_6815_(packet.entityId);
            // Covers both an ID with no entity and an entity flagged by m_213877_.
            if (target == null || target.m_213877_()) {
                player.m_213846_(Component.m_237113_("Sunny could not find the selected Verity. Reopen the panel while looking at him, or use Utilities > Bring everything back.")
                        .m_130940_(ChatFormatting.YELLOW));
                return;
            }
            // The sender targets itself while morphed; this applies only if SurvivalAccess allows
            // this mode.
            if (target == player && MorphSystem.isMorphed(player)
                    && SurvivalAccess.canUseControl(player, packet.mode)) {
                VerityControlService.applyMorphed(player, packet.mode);
                return;
            }
            // A morph body never falls through to the normal Verity path. A sender who is not its
            // owner, or not currently morphed, gets no reply at all.
            if (target instanceof VerityEntity morphed && MorphSystem.isMorphBody(morphed)) {
                if (player.m_20148_().equals(MorphSystem.morphOwner(morphed)) && MorphSystem.isMorphed(player)
                        && SurvivalAccess.canUseControl(player, packet.mode)) {
                    VerityControlService.applyMorphed(player, packet.mode);
                }
                return;
            }
            if (!(target instanceof VerityEntity verity)) {
                player.m_213846_(Component.m_237113_("Sunny target is no longer a normal Verity. Reopen the panel on the right entity.")
                        .m_130940_(ChatFormatting.YELLOW));
                return;
            }
            // Squared distance, i.e. 8 blocks.
            if (player.m_20280_(verity) > 64.0D) {
                player.m_213846_(Component.m_237113_("Sunny target is too far away. Move closer or reopen the panel near Verity.")
                        .m_130940_(ChatFormatting.YELLOW));
                return;
            }
            ServerPlayer source = BodyguardSystem.resolveMenuOwner(player, verity);
            // A null owner stops the request without any message.
            if (source == null) return;
            if (source != player) {
                // Commands run with the owner as source and the sender as the acting ally; any
                // mode failing isSafeAllyCommand only produces the message.
                if (BodyguardSystem.isSafeAllyCommand(packet.mode)) BodyguardSystem.applyAllyCommand(source, player, packet.mode);
                else player.m_213846_(Component.m_237113_("Squad access only allows Focus, Stop Attack, Heal, and Recall."));
                return;
            }
            // Even the owner is checked per mode.
            if (!SurvivalAccess.canUseControl(source, packet.mode)) return;
            VerityControlService.apply(source, verity, packet.mode);
        });
        ctx.setPacketHandled(true);
    }
}
