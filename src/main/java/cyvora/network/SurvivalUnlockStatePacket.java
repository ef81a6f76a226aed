/*
 * Server-to-client unlock state as one int mask. It is handed to ClientSurvivalUnlocks.accept on
 * the client's main thread; on a dedicated server, handle does nothing.
 */
package cyvora.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

import cyvora.client.ClientSurvivalUnlocks;

public record SurvivalUnlockStatePacket(int mask) {
    public static void encode(SurvivalUnlockStatePacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.mask);
    }

    public static SurvivalUnlockStatePacket decode(FriendlyByteBuf buffer) {
        return new SurvivalUnlockStatePacket(buffer.m_130242_());
    }

    public static void handle(SurvivalUnlockStatePacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // The inner supplier keeps ClientSurvivalUnlocks from loading unless the dist is CLIENT.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> ClientSurvivalUnlocks.accept(packet.mask)));
        context.setPacketHandled(true);
    }
}
