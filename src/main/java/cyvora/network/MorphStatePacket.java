/*
 * Sent from server to client, it carries a snapshot of one player's morph state: form, face, grab
 * links, hunting, cooldowns, rage, panic and voice timers. encode and decode must keep the field
 * order and types in lockstep. handle forwards the decoded values to ClientMorphState, and only on
 * the client dist.
 */
package cyvora.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

import cyvora.client.ClientMorphState;

public record MorphStatePacket(UUID playerId, boolean active, String form, String face, boolean eating,
                               int grabbedEntityId, int grabCarrierEntityId, boolean hunting,
                               String huntTargetName, boolean predatorVision, int pounceCooldownTicks,
                               int roarCooldownTicks, int rage, boolean rageActive, int rageTicks,
                               boolean panicActive, int panicTicks, int voiceTicks) {
    public static void encode(MorphStatePacket packet, FriendlyByteBuf buffer) {
        buffer.m_130077_(packet.playerId);
        buffer.writeBoolean(packet.active);
        // The length caps 16, 32 and 64 must equal the caps passed to m_130136_ at the same
        // positions in decode.
        buffer.m_130072_(packet.form, 16);
        buffer.m_130072_(packet.face, 32);
        buffer.writeBoolean(packet.eating);
        // Integers written with m_130130_ are read back with m_130242_; a mismatched pair would
        // shift every later field.
        buffer.m_130130_(packet.grabbedEntityId);
        buffer.m_130130_(packet.grabCarrierEntityId);
        buffer.writeBoolean(packet.hunting);
        buffer.m_130072_(packet.huntTargetName, 64);
        buffer.writeBoolean(packet.predatorVision);
        buffer.m_130130_(packet.pounceCooldownTicks);
        buffer.m_130130_(packet.roarCooldownTicks);
        buffer.m_130130_(packet.rage);
        buffer.writeBoolean(packet.rageActive);
        buffer.m_130130_(packet.rageTicks);
        buffer.writeBoolean(packet.panicActive);
        buffer.m_130130_(packet.panicTicks);
        buffer.m_130130_(packet.voiceTicks);
    }

    public static MorphStatePacket decode(FriendlyByteBuf buffer) {
        // Java evaluates constructor arguments left to right, so this read order must match the
        // write order in encode. The record component order must match it as well.
        return new MorphStatePacket(buffer.m_130259_(), buffer.readBoolean(), buffer.m_130136_(16),
                buffer.m_130136_(32), buffer.readBoolean(), buffer.m_130242_(), buffer.m_130242_(),
                buffer.readBoolean(), buffer.m_130136_(64), buffer.readBoolean(), buffer.m_130242_(),
                buffer.m_130242_(), buffer.m_130242_(), buffer.readBoolean(), buffer.m_130242_(),
                buffer.readBoolean(), buffer.m_130242_(), buffer.m_130242_());
    }

    public static void handle(MorphStatePacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        // The nested supplier keeps ClientMorphState from being referenced on a dedicated server.
        // On a server dist nothing runs.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                () -> ClientMorphState.accept(packet.playerId, packet.active, packet.form,
                        packet.face, packet.eating, packet.grabbedEntityId, packet.grabCarrierEntityId,
                        packet.hunting, packet.huntTargetName, packet.predatorVision, packet.pounceCooldownTicks,
                        packet.roarCooldownTicks, packet.rage, packet.rageActive, packet.rageTicks,
                        packet.panicActive, packet.panicTicks, packet.voiceTicks)));
        ctx.setPacketHandled(true);
    }
}
