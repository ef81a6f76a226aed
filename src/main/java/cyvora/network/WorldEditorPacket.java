/*
 * Sent from client to server, it requests one world-editor edit. It names a section, an operation,
 * an index, a name and a value. The server runs the edit only when player.m_20310_(2) holds. It
 * then replies with a WorldEditorStatePacket for the same section so the client screen can
 * refresh.
 */
package cyvora.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import cyvora.control.SunnyWorldTools;

public record WorldEditorPacket(String section, String operation, int index, String name, int value) {
    /**
     * index and value use fixed 4-byte writeInt, read back with readInt; the string caps 16, 16
     * and 24 must match decode.
     */
    public static void encode(WorldEditorPacket p, FriendlyByteBuf b) {
        b.m_130072_(p.section, 16);
        b.m_130072_(p.operation, 16);
        b.writeInt(p.index);
        b.m_130072_(p.name, 24);
        b.writeInt(p.value);
    }
    public static WorldEditorPacket decode(FriendlyByteBuf b) {
        return new WorldEditorPacket(b.m_130136_(16), b.m_130136_(16), b.readInt(), b.m_130136_(24), b.readInt());
    }
    public static void handle(WorldEditorPacket p, Supplier<NetworkEvent.Context> s) {
        NetworkEvent.Context c = s.get();
        ServerPlayer player = c.getSender();
        if (player != null) c.enqueueWork(() -> {
            // A sender who fails this check gets neither an edit nor a state reply.
            if (!player.m_20310_(2)) return;
            SunnyWorldTools.edit(player, p.section, p.operation, p.index, p.name, p.value);
            // The state is read after edit returns, so the reply reflects the change.
            ControlNetwork.sendToPlayer(player, new WorldEditorStatePacket(p.section,
                    SunnyWorldTools.editorState(player, p.section)));
        });
        c.setPacketHandled(true);
    }
}
