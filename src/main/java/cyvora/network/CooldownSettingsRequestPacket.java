/*
 * Empty client request that the server answers. On the main thread, the sender gets a
 * CooldownSettingsPacket holding CooldownSettings.snapshot(player), addressed only to that player.
 * encode and decode carry no bytes, so the packet's arrival is the whole message. A null sender
 * gets no reply.
 */
package cyvora.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import cyvora.control.CooldownSettings;

public record CooldownSettingsRequestPacket() {
    public static void encode(CooldownSettingsRequestPacket packet, FriendlyByteBuf buffer) {
    }

    public static CooldownSettingsRequestPacket decode(FriendlyByteBuf buffer) {
        return new CooldownSettingsRequestPacket();
    }

    public static void handle(CooldownSettingsRequestPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            ControlNetwork.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> player),
                    new CooldownSettingsPacket(CooldownSettings.snapshot(player)));
        });
        context.setPacketHandled(true);
    }
}
