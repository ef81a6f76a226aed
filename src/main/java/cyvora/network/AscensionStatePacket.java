/*
 * Carries ascension state for one player and its verity to the client, where ClientAscensionState
 * stores it on the main thread. The state is the active and fused flags, a timeline tick and a
 * body yaw. encode and decode must keep the same field order. The two UUIDs come first, so
 * swapping playerId and verityId on one side would silently mix them up rather than fail.
 */
package cyvora.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

import cyvora.client.ClientAscensionState;

public record AscensionStatePacket(UUID playerId, UUID verityId, boolean active, boolean fused,
                                   int timelineTick, float bodyYaw) {
    public static void encode(AscensionStatePacket packet, FriendlyByteBuf buffer) {
        buffer.m_130077_(packet.playerId);
        buffer.m_130077_(packet.verityId);
        buffer.writeBoolean(packet.active);
        buffer.writeBoolean(packet.fused);
        buffer.m_130130_(packet.timelineTick);
        buffer.writeFloat(packet.bodyYaw);
    }

    public static AscensionStatePacket decode(FriendlyByteBuf buffer) {
        return new AscensionStatePacket(
                buffer.m_130259_(),
                buffer.m_130259_(),
                buffer.readBoolean(),
                buffer.readBoolean(),
                buffer.m_130242_(),
                buffer.readFloat());
    }

    public static void handle(AscensionStatePacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // DistExecutor limits the call to the client, so ClientAscensionState is never touched on
        // a dedicated server.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> ClientAscensionState.accept(
                        packet.playerId,
                        packet.verityId,
                        packet.active,
                        packet.fused,
                        packet.timelineTick,
                        packet.bodyYaw)));
        context.setPacketHandled(true);
    }
}
