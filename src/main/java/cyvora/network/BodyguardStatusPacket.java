/*
 * Serializes a full BodyguardStatusSnapshot so the client can show it through
 * ClientBodyguardStatus. The snapshot holds mode, formation, range, priority, area and ally
 * settings, guard names and assignments, counts, and each guard's health and target. encode and
 * decode walk the snapshot in one fixed order. decode passes the values positionally to the record
 * constructor, so that order must also match the constructor's parameter order. A new field has to
 * be inserted at the same position in all three places.
 */
package cyvora.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

import cyvora.client.ClientBodyguardStatus;
import cyvora.control.BodyguardFormation;
import cyvora.control.BodyguardMode;
import cyvora.control.BodyguardParticleColor;
import cyvora.control.BodyguardRange;
import cyvora.control.BodyguardStatusSnapshot;
import cyvora.control.BodyguardTargetPriority;

public record BodyguardStatusPacket(BodyguardStatusSnapshot snapshot) {
    public static void encode(BodyguardStatusPacket packet, FriendlyByteBuf buffer) {
        // Each string write has a length limit: 32 for area position, head face and targets, 24
        // for names and assignments, and 192 for the ally list. decode must use the same limit at
        // the same position.
        BodyguardStatusSnapshot s = packet.snapshot;
        buffer.m_130068_(s.mode());
        buffer.writeBoolean(s.hold());
        buffer.m_130068_(s.formation());
        buffer.m_130068_(s.range());
        buffer.writeBoolean(s.superMode());
        buffer.m_130068_(s.priority());
        buffer.writeBoolean(s.protectArea());
        buffer.m_130072_(s.areaPosition(), 32);
        buffer.writeBoolean(s.rescueOwner());
        buffer.writeBoolean(s.superEffects());
        buffer.m_130130_(s.ceaseFireTicks());
        buffer.m_130072_(s.headFace(), 32);
        buffer.m_130072_(s.guardNameOne(), 24);
        buffer.m_130072_(s.guardNameTwo(), 24);
        buffer.m_130068_(s.particleColor());
        buffer.writeBoolean(s.bodyguardGlow());
        buffer.m_130072_(s.allies(), 192);
        buffer.writeBoolean(s.protectAllies());
        buffer.writeBoolean(s.allyCommands());
        buffer.m_130072_(s.guardOneAssignment(), 24);
        buffer.m_130072_(s.guardTwoAssignment(), 24);
        // The two counts sit between the second assignment and guard one's health, so decode reads
        // two consecutive ints at that spot.
        buffer.m_130130_(s.desiredCount());
        buffer.m_130130_(s.aliveCount());
        // Guard one's health, max health and target are followed by the same three values for
        // guard two. Both sets are written no matter what aliveCount holds, so the message layout
        // does not depend on how many guards exist.
        buffer.writeFloat(s.healthOne());
        buffer.writeFloat(s.maxHealthOne());
        buffer.m_130072_(s.targetOne(), 32);
        buffer.writeFloat(s.healthTwo());
        buffer.writeFloat(s.maxHealthTwo());
        buffer.m_130072_(s.targetTwo(), 32);
    }

    public static BodyguardStatusPacket decode(FriendlyByteBuf buffer) {
        // Each read here lines up with exactly one write in encode, in the same order.
        BodyguardStatusSnapshot snapshot = new BodyguardStatusSnapshot(
                buffer.m_130066_(BodyguardMode.class),
                buffer.readBoolean(),
                buffer.m_130066_(BodyguardFormation.class),
                buffer.m_130066_(BodyguardRange.class),
                buffer.readBoolean(),
                buffer.m_130066_(BodyguardTargetPriority.class),
                buffer.readBoolean(),
                buffer.m_130136_(32),
                buffer.readBoolean(),
                buffer.readBoolean(),
                buffer.m_130242_(),
                buffer.m_130136_(32),
                buffer.m_130136_(24),
                buffer.m_130136_(24),
                buffer.m_130066_(BodyguardParticleColor.class),
                buffer.readBoolean(),
                buffer.m_130136_(192),
                buffer.readBoolean(),
                buffer.readBoolean(),
                buffer.m_130136_(24),
                buffer.m_130136_(24),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.readFloat(),
                buffer.readFloat(),
                buffer.m_130136_(32),
                buffer.readFloat(),
                buffer.readFloat(),
                buffer.m_130136_(32));
        return new BodyguardStatusPacket(snapshot);
    }

    public static void handle(BodyguardStatusPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // The snapshot is queued onto the main thread and applied only on the client side.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> ClientBodyguardStatus.accept(packet.snapshot)));
        context.setPacketHandled(true);
    }
}
