/*
 * Server-to-client list of ints. encode writes the count and then each value; decode sizes its
 * array from that count and reads the values back in the same order. On a client, the array goes
 * to ClientCooldownSettings.accept on the main thread; on a dedicated server, handle does nothing.
 */
package cyvora.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

import cyvora.client.ClientCooldownSettings;

// Values are cooldown ticks in CooldownAbility order.
public record CooldownSettingsPacket(int[] values) {
    public static void encode(CooldownSettingsPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.values.length);
        for (int value : packet.values) {
            buffer.m_130130_(value);
        }
    }

    public static CooldownSettingsPacket decode(FriendlyByteBuf buffer) {
        int[] values = new int[buffer.m_130242_()];
        for (int index = 0; index < values.length; index++) {
            values[index] = buffer.m_130242_();
        }
        return new CooldownSettingsPacket(values);
    }

    public static void handle(CooldownSettingsPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // The nested supplier keeps ClientCooldownSettings from being loaded unless the dist is
        // CLIENT.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> ClientCooldownSettings.accept(packet.values)));
        context.setPacketHandled(true);
    }
}
