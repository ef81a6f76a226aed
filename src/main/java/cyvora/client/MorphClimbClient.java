/*
 * Turns the jump key into a climb control for the MONSTER morph. At each client tick end it
 * decides whether the local player is climbing. It sends a MorphClimbInputPacket only when that
 * decision changes. While climbing against a wall, it also lifts the player locally.
 */
package cyvora.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import cyvora.network.MorphClimbInputPacket;

@Mod.EventBusSubscriber(modid = "sunny_op_panel", value = Dist.CLIENT)
public final class MorphClimbClient {
    private static boolean lastSent;

    private MorphClimbClient() {}

    @SubscribeEvent
    public static void clientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // Resetting here means the first tick with a player again only sends a packet if climbing
        // starts.
        if (player == null) { lastSent = false; return; }

        ClientMorphState.State state = ClientMorphState.get(player.m_20148_());
        boolean monster = state != null && "MONSTER".equals(state.form());
        // Climbing needs no screen open, so pressing jump inside a menu or chat never counts.
        boolean climbing = monster && minecraft.f_91080_ == null && minecraft.f_91066_.f_92089_.m_90857_();
        if (climbing != lastSent) {
            ClientNetworkBridge.sendToServer(new MorphClimbInputPacket(climbing));
            lastSent = climbing;
        }
        if (climbing && player != null && player.f_19862_) {
            Vec3 movement = player.m_20184_();
            // Vertical speed is raised to at least 0.22, and a faster existing rise is kept.
            // Clearing fall distance stops the climb from building up a fall.
            player.m_20334_(movement.f_82479_, Math.max(0.22, movement.f_82480_), movement.f_82481_);
            player.f_19789_ = 0.0f;
        }
    }
}
