/*
 * Empty request that makes the server resend the sender's unlock state through
 * SurvivalUnlocks.sync.
 */
package cyvora.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import cyvora.survival.SurvivalUnlocks;

public record SurvivalUnlockRequestPacket() {
    public static void encode(SurvivalUnlockRequestPacket packet, FriendlyByteBuf buffer) {
    }

    public static SurvivalUnlockRequestPacket decode(FriendlyByteBuf buffer) {
        return new SurvivalUnlockRequestPacket();
    }

    public static void handle(SurvivalUnlockRequestPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // The sender is read before queuing, on the network thread, unlike in the other handlers;
        // when it is null, no work is queued.
        ServerPlayer player = context.getSender();
        if (player != null) context.enqueueWork(() -> SurvivalUnlocks.sync(player));
        context.setPacketHandled(true);
    }
}
