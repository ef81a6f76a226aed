/*
 * Client request to change cooldown settings: step one ability down or up, or reset a whole group
 * to defaults. The server drops requests from senders who are missing or fail
 * SurvivalAccess.canUseCooldowns. Otherwise it applies the action through CooldownSettings and
 * sends a fresh CooldownSettingsPacket snapshot back to the sender, so the client view follows the
 * server state.
 */
package cyvora.network;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import cyvora.control.CooldownAbility;
import cyvora.control.CooldownConfigAction;
import cyvora.control.CooldownGroup;
import cyvora.control.CooldownSettings;
import cyvora.survival.SurvivalAccess;

public record CooldownConfigPacket(CooldownAbility ability, CooldownConfigAction action) {
    public static void encode(CooldownConfigPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130068_(packet.ability);
        buffer.m_130068_(packet.action);
    }

    public static CooldownConfigPacket decode(FriendlyByteBuf buffer) {
        return new CooldownConfigPacket(
                buffer.m_130066_(CooldownAbility.class),
                buffer.m_130066_(CooldownConfigAction.class));
    }

    public static void handle(CooldownConfigPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null || !SurvivalAccess.canUseCooldowns(player)) {
                return;
            }
            // DECREASE and INCREASE move the ability's value by 20, so two INCREASE requests add
            // 40 in total. The reset actions ignore the ability field and reset the MORPH or
            // ASCENDED group, confirming it with a green chat line.
            switch (packet.action) {
                case DECREASE -> CooldownSettings.adjust(player, packet.ability, -20);
                case INCREASE -> CooldownSettings.adjust(player, packet.ability, 20);
                case RESET_MORPH -> {
                    CooldownSettings.reset(player, CooldownGroup.MORPH);
                    player.m_213846_(Component.m_237113_("Morph cooldowns restored to defaults.")
                            .m_130940_(ChatFormatting.GREEN));
                }
                case RESET_ASCENDED -> {
                    CooldownSettings.reset(player, CooldownGroup.ASCENDED);
                    player.m_213846_(Component.m_237113_("Ascended cooldowns restored to defaults.")
                            .m_130940_(ChatFormatting.GREEN));
                }
            }
            // The snapshot is sent after every action, including adjustments, which print no chat
            // message. This way the client shows whatever value CooldownSettings holds after the
            // change.
            ControlNetwork.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> player),
                    new CooldownSettingsPacket(CooldownSettings.snapshot(player)));
        });
        context.setPacketHandled(true);
    }
}
