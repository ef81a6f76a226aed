/*
 * Sent from client to server, it carries a utility action and an integer argument. The server
 * checks the player's rights and then dispatches the action.
 */
package cyvora.network;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import cyvora.control.SunnyWorldTools;
import cyvora.control.VerityUtilityAction;
import cyvora.control.VerityUtilityService;
import cyvora.survival.SurvivalAccess;

import varmite.verity.event.ModEvents;

public record VerityUtilityPacket(VerityUtilityAction action, int value) {
    public static void encode(VerityUtilityPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130068_(packet.action);
        buffer.m_130130_(packet.value);
    }

    public static VerityUtilityPacket decode(FriendlyByteBuf buffer) {
        return new VerityUtilityPacket(buffer.m_130066_(VerityUtilityAction.class), buffer.m_130242_());
    }

    public static void handle(VerityUtilityPacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        // The sender is read before queuing; when it is null, no work is queued.
        ServerPlayer player = ctx.getSender();
        if (player != null) ctx.enqueueWork(() -> execute(player, packet));
        ctx.setPacketHandled(true);
    }

    private static void execute(ServerPlayer player, VerityUtilityPacket packet) {
        // Cinematic actions are recognised only by the enum name prefix "CINEMATIC_".
        boolean cinematic = packet.action.name().startsWith("CINEMATIC_");
        // && binds tighter than ||, so this reads canUseUtility || (cinematic && "cinematics"
        // allowed). Non-cinematic actions need canUseUtility.
        if (SurvivalAccess.canUseUtility(player, packet.action) || cinematic && SunnyWorldTools.isAllowed(player, "cinematics")) {
            if (packet.action == VerityUtilityAction.RECOVER_VERITY) {
                // Runs the "recoververity" command with a source built from the player instead of
                // calling a service directly.
                player.f_8924_.m_129892_().m_230957_(player.m_20203_(), "recoververity");
            } else if (packet.action == VerityUtilityAction.SET_KARMA) {
                // Clamps to 0..20, so -5 becomes 0, 35 becomes 20 and 12 stays 12.
                int karma = Math.max(0, Math.min(20, packet.value));
                ModEvents.setAndSyncKarma(player.m_284548_(), karma);
                player.m_213846_(Component.m_237113_("Verity karma set to " + karma + ".").m_130940_(ChatFormatting.GREEN));
            } else {
                // Every other action gets the raw, unclamped value.
                VerityUtilityService.execute(player, packet.action, packet.value);
            }
        }
    }
}
