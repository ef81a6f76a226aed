/*
 * Client request for a bodyguard status snapshot for an entity id. The server either replies to
 * the sender with a BodyguardStatusPacket or stays silent. Three cases are checked in order: the
 * sender itself, a verity that is a morph body, and any other verity, whose menu owner comes from
 * BodyguardSystem.resolveMenuOwner. An entity that is neither the sender nor a VerityEntity gets
 * no reply.
 */
package cyvora.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import cyvora.control.BodyguardSystem;
import cyvora.control.MorphSystem;
import cyvora.survival.SurvivalAccess;

import varmite.verity.entity.verity.VerityEntity;

public record BodyguardStatusRequestPacket(int entityId) {
    public static void encode(BodyguardStatusRequestPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.entityId);
    }

    public static BodyguardStatusRequestPacket decode(FriendlyByteBuf buffer) {
        return new BodyguardStatusRequestPacket(buffer.m_130242_());
    }

    public static void handle(BodyguardStatusRequestPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            Entity target = player.m_284548_().m_6815_(packet.entityId);
            // Targeting oneself gets a reply only while morphed and allowed to morph, and the
            // reply describes the sender's own bodyguards.
            if (target == player) {
                if (MorphSystem.isMorphed(player) && SurvivalAccess.canUseMorph(player)) {
                    ControlNetwork.CHANNEL.send(
                            PacketDistributor.PLAYER.with(() -> player),
                            new BodyguardStatusPacket(BodyguardSystem.statusFor(player)));
                }
                return;
            }
            // A morph body gets a reply only for the player who owns it. It returns here even when
            // that check fails, so it never falls through to the general verity case.
            if (target instanceof VerityEntity verity && MorphSystem.isMorphBody(verity)) {
                if (player.m_20148_().equals(MorphSystem.morphOwner(verity))
                        && MorphSystem.isMorphed(player)
                        && SurvivalAccess.canUseMorph(player)) {
                    ControlNetwork.CHANNEL.send(
                            PacketDistributor.PLAYER.with(() -> player),
                            new BodyguardStatusPacket(BodyguardSystem.statusFor(player)));
                }
                return;
            }
            if (!(target instanceof VerityEntity verity)) {
                return;
            }
            // If m_20280_ against the verity is above 64.0, the request gets no reply.
            if (player.m_20280_(verity) > 64.0D) {
                return;
            }
            ServerPlayer owner = BodyguardSystem.resolveMenuOwner(player, verity);
            if (owner == null) {
                return;
            }
            // The reply goes to the sender but describes the bodyguards of the resolved owner.
            ControlNetwork.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> player),
                    new BodyguardStatusPacket(BodyguardSystem.statusFor(owner)));
        });
        context.setPacketHandled(true);
    }
}
