/*
 * Carries one item-history result (item id, count, success flag and status text) to the client,
 * where it is handed to ClientItemHistory on the main thread. encode and decode must handle the
 * four fields in the same order, and each string read limit (128 for the id, 96 for the status)
 * must match the limit used when writing.
 */
package cyvora.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

import cyvora.client.ClientItemHistory;

public record AdminItemHistoryPacket(String itemId, int count, boolean success, String status) {
    public static void encode(AdminItemHistoryPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130072_(packet.itemId, 128);
        buffer.m_130130_(packet.count);
        buffer.writeBoolean(packet.success);
        buffer.m_130072_(packet.status, 96);
    }

    public static AdminItemHistoryPacket decode(FriendlyByteBuf buffer) {
        return new AdminItemHistoryPacket(
                buffer.m_130136_(128),
                buffer.m_130242_(),
                buffer.readBoolean(),
                buffer.m_130136_(96));
    }

    public static void handle(AdminItemHistoryPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // DistExecutor lets ClientItemHistory be reached only on the client side, so on a
        // dedicated server the queued task does nothing.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> ClientItemHistory.accept(packet.itemId, packet.count, packet.success, packet.status)));
        context.setPacketHandled(true);
    }
}
