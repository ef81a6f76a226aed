/*
 * Sends one int, modItemCost, from the server to a client, where ClientItemXpConfig.accept
 * receives it on the main thread; on a dedicated server, handle does nothing. The same name is the
 * per-stack price parameter of AdminItemXpCosts.cost.
 */
package cyvora.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

import cyvora.client.ClientItemXpConfig;

public record ItemXpConfigPacket(int modItemCost) {
    public static void encode(ItemXpConfigPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.modItemCost);
    }

    public static ItemXpConfigPacket decode(FriendlyByteBuf buffer) {
        return new ItemXpConfigPacket(buffer.m_130242_());
    }

    public static void handle(ItemXpConfigPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> ClientItemXpConfig.accept(packet.modItemCost)));
        context.setPacketHandled(true);
    }
}
