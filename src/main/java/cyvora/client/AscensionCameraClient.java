/*
 * At the end of each client tick, pins the rendered body yaw of every player whose synced
 * ascension state is active, and forces the local player into front-facing third person while its
 * own state is active. The camera type in use when ascension starts is kept in previousCamera and
 * restored when the state stops being active, falling back to first person if nothing was saved.
 * The two static fields carry that camera state from one tick to the next.
 */
package cyvora.client;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import cyvora.VerityUnlimitedItems;

@Mod.EventBusSubscriber(modid = VerityUnlimitedItems.MOD_ID, value = Dist.CLIENT)
public final class AscensionCameraClient {
    private static CameraType previousCamera;
    private static boolean cinematicCamera;

    private AscensionCameraClient() {
    }

    @SubscribeEvent
    public static void clientTick(TickEvent.ClientTickEvent event) {
        // The handler acts only in the END phase, so the START call of each tick returns at once.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // Processing goes on after the clear, so state becomes null below and a camera switched
        // earlier is still restored.
        if (player == null) {
            ClientAscensionState.clear();
        }
        if (minecraft.f_91073_ != null) {
            // Keep the rendered body of every ascending player locked to its synced yaw each tick.
            for (Player visiblePlayer : minecraft.f_91073_.m_6907_()) {
                ClientAscensionState.State visibleState = ClientAscensionState.get(visiblePlayer.m_20148_());
                if (visibleState != null && visibleState.active()) {
                    lockRenderedBody(visiblePlayer, visibleState.bodyYaw());
                }
            }
        }
        ClientAscensionState.State state = player == null
                ? null
                : ClientAscensionState.get(player.m_20148_());
        boolean active = state != null && state.active();
        if (active) {
            // Only the first active tick saves the camera, so the forced front view is never saved
            // as the one to restore.
            if (!cinematicCamera) {
                previousCamera = minecraft.f_91066_.m_92176_();
                cinematicCamera = true;
            }
            // This is checked every tick, so a view change made during ascension is undone on the
            // next tick.
            if (minecraft.f_91066_.m_92176_() != CameraType.THIRD_PERSON_FRONT) {
                minecraft.f_91066_.m_92157_(CameraType.THIRD_PERSON_FRONT);
            }
        } else if (cinematicCamera) {
            minecraft.f_91066_.m_92157_(previousCamera == null ? CameraType.FIRST_PERSON : previousCamera);
            previousCamera = null;
            cinematicCamera = false;
        }
    }

    private static void lockRenderedBody(Player player, float bodyYaw) {
        player.f_20883_ = bodyYaw;
        player.f_20884_ = bodyYaw;
        player.m_5616_(bodyYaw);
        player.f_20886_ = bodyYaw;
    }
}
