/*
 * Carries three visual flags for ascension from a client. The server applies them to the sender on
 * the main thread through AscensionVisualSettings.apply. The three booleans travel in a fixed
 * order, so encode and decode must list them alike.
 */
package cyvora.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import cyvora.control.AscensionVisualSettings;

public record PanelSettingsPacket(boolean whiteAscensionParticles, boolean ascensionLightning, boolean fusedAura) {
    public static void encode(PanelSettingsPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.whiteAscensionParticles);
        buffer.writeBoolean(packet.ascensionLightning);
        buffer.writeBoolean(packet.fusedAura);
    }

    public static PanelSettingsPacket decode(FriendlyByteBuf buffer) {
        // Java evaluates arguments left to right, so the three reads land in the fields in the
        // order encode wrote them; reordering either side would swap flags.
        return new PanelSettingsPacket(buffer.readBoolean(), buffer.readBoolean(), buffer.readBoolean());
    }

    public static void handle(PanelSettingsPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                AscensionVisualSettings.apply(player, packet.whiteAscensionParticles,
                        packet.ascensionLightning, packet.fusedAura);
            }
        });
        context.setPacketHandled(true);
    }
}
