package cyvora.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import cyvora.control.AdminItemDestination;
import cyvora.control.AdminItemService;
import cyvora.control.SunnyWorldTools;
import cyvora.survival.SurvivalAccess;

public record AdminItemSpawnPacket(int entityId, String itemQuery, int count, UUID targetPlayer,
                                   AdminItemDestination destination) {
    public static void encode(AdminItemSpawnPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.entityId);
        buffer.m_130072_(packet.itemQuery, 128);
        buffer.m_130130_(packet.count);
        buffer.m_130077_(packet.targetPlayer);
        buffer.m_130068_(packet.destination);
    }

    public static AdminItemSpawnPacket decode(FriendlyByteBuf buffer) {
        return new AdminItemSpawnPacket(
                buffer.m_130242_(),
                buffer.m_130136_(128),
                buffer.m_130242_(),
                buffer.m_130259_(),
                buffer.m_130066_(AdminItemDestination.class));
    }

    public static void handle(AdminItemSpawnPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        ServerPlayer sender = context.getSender();
        if (sender != null) {
            context.enqueueWork(() -> {
                if (!SurvivalAccess.canUseItems(sender) && !SunnyWorldTools.isAllowed(sender, "items")) {
                    return;
                }
                AdminItemService.spawnForAdmin(
                        sender,
                        packet.entityId,
                        packet.itemQuery,
                        packet.count,
                        packet.targetPlayer,
                        packet.destination);
            });
        }
        context.setPacketHandled(true);
    }
}
