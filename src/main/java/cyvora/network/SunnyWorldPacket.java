/*
 * Runs one SunnyWorldAction for the sender through SunnyWorldTools.execute on the server thread.
 * The whole payload is that enum. The handler drops the packet when there is no sender or when
 * m_20310_(2) is false for the sender.
 */
package cyvora.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import cyvora.control.SunnyWorldAction;
import cyvora.control.SunnyWorldTools;

public record SunnyWorldPacket(SunnyWorldAction action) {
    public static void encode(SunnyWorldPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130068_(packet.action);
    }

    public static SunnyWorldPacket decode(FriendlyByteBuf buffer) {
        return new SunnyWorldPacket(buffer.m_130066_(SunnyWorldAction.class));
    }

    public static void handle(SunnyWorldPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // World tools are for operators only, as in WorldEditorPacket.
            if (player == null || !player.m_20310_(2)) {
                return;
            }
            SunnyWorldTools.execute(player, packet.action);
        });
        context.setPacketHandled(true);
    }
}
