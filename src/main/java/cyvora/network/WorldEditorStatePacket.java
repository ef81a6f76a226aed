/*
 * Sent from server to client, it is the reply to a world-editor edit and carries the section name
 * and a CompoundTag of that section's state. On the client dist it hands both to
 * WorldEditorScreen.accept.
 */
package cyvora.network;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

import cyvora.client.WorldEditorScreen;

public record WorldEditorStatePacket(String section, CompoundTag state) {
    public static void encode(WorldEditorStatePacket p, FriendlyByteBuf b) {
        // The 16-character section cap matches the one WorldEditorPacket uses, so any section
        // accepted there fits here.
        b.m_130072_(p.section, 16);
        // Written with m_130079_ and read with m_130260_.
        b.m_130079_(p.state);
    }
    public static WorldEditorStatePacket decode(FriendlyByteBuf b) {
        return new WorldEditorStatePacket(b.m_130136_(16), b.m_130260_());
    }
    public static void handle(WorldEditorStatePacket p, Supplier<NetworkEvent.Context> s) {
        NetworkEvent.Context c = s.get();
        c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> WorldEditorScreen.accept(p.section, p.state)));
        c.setPacketHandled(true);
    }
}
