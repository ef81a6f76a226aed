/*
 * Sends one climbing flag to the server, which stores it for the sender with
 * MorphSystem.setClimbInput on the main thread. Only a null sender is skipped; unlike
 * MorphAbilityPacket, there is no morph or access check, so the value is set whether or not the
 * player is morphed.
 */
package cyvora.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import cyvora.control.MorphSystem;

public record MorphClimbInputPacket(boolean climbing) {
    public static void encode(MorphClimbInputPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.climbing);
    }

    public static MorphClimbInputPacket decode(FriendlyByteBuf buffer) {
        return new MorphClimbInputPacket(buffer.readBoolean());
    }

    public static void handle(MorphClimbInputPacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player != null) MorphSystem.setClimbInput(player, packet.climbing);
        });
        ctx.setPacketHandled(true);
    }
}
