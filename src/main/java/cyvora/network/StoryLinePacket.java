/*
 * Story-line request from a client: an Action, a day number and a message. All three fields are
 * sent for every action, even where the action passes on only some of them. On the server thread,
 * the sender must hold both the PANEL and CINEMATICS unlocks, and the action then selects one
 * StoryLineService call.
 */
package cyvora.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import cyvora.control.StoryLineService;
import cyvora.survival.SurvivalUnlock;
import cyvora.survival.SurvivalUnlocks;

public record StoryLinePacket(Action action, int day, String message) {
    public enum Action { ADD, TEST, LIST, CLEAR_DAY, CLEAR_ALL }

    public static void encode(StoryLinePacket packet, FriendlyByteBuf buffer) {
        buffer.m_130068_(packet.action);
        buffer.m_130130_(packet.day);
        // The 220 passed here and the 220 in decode must stay the same value.
        buffer.m_130072_(packet.message, 220);
    }

    public static StoryLinePacket decode(FriendlyByteBuf buffer) {
        return new StoryLinePacket(buffer.m_130066_(Action.class), buffer.m_130242_(), buffer.m_130136_(220));
    }

    public static void handle(StoryLinePacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // The Story tab is gated by the Cinematics unlock.
            if (player == null
                    || !SurvivalUnlocks.require(player, SurvivalUnlock.PANEL)
                    || !SurvivalUnlocks.require(player, SurvivalUnlock.CINEMATICS)) {
                return;
            }
            switch (packet.action) {
                // ADD uses both day and message, TEST only message, CLEAR_DAY only day, and LIST
                // and CLEAR_ALL neither.
                case ADD -> StoryLineService.add(player, packet.day, packet.message);
                case TEST -> StoryLineService.test(player, packet.message);
                case LIST -> StoryLineService.list(player);
                case CLEAR_DAY -> StoryLineService.clearDay(player, packet.day);
                case CLEAR_ALL -> StoryLineService.clearAll(player);
            }
        });
        context.setPacketHandled(true);
    }
}
