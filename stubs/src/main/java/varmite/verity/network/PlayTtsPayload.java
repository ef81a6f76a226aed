// Stand-in for the Verity mod's speech message: the speaking entity's id and the text; the client records what it hears.
package varmite.verity.network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record PlayTtsPayload(int entityId, String text) {
    /** What the client was told to say, in order; the host prints and may clear it. */
    public static final List<PlayTtsPayload> SPOKEN = new CopyOnWriteArrayList<>();

    public static void encode(PlayTtsPayload payload, FriendlyByteBuf buffer) {
        buffer.writeInt(payload.entityId);
        buffer.m_130072_(payload.text, 32767);
    }

    public static PlayTtsPayload decode(FriendlyByteBuf buffer) {
        return new PlayTtsPayload(buffer.readInt(), buffer.m_130136_(32767));
    }

    /** On the client: the speech is heard (the voice itself is sound, which does not play here). */
    public static void handle(PlayTtsPayload payload, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> SPOKEN.add(payload));
        context.get().setPacketHandled(true);
    }
}
