/*
 * Points the client camera at the player carrying the local player while the local player is in
 * the VERITY morph form, and hands the camera back to the local player once no carrier player is
 * found. The static flag records that this class took the camera. The restore therefore runs once,
 * on the first tick after a carry ends, instead of overriding other camera changes on every tick.
 */
package cyvora.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "sunny_op_panel", value = Dist.CLIENT)
public final class MorphCarryCamera {
    private static boolean usingCarrierCamera;

    private MorphCarryCamera() {}

    @SubscribeEvent
    public static void clientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer local = minecraft.f_91074_;
        if (local == null) {
            usingCarrierCamera = false;
            return;
        }

        Entity carrier = null;
        ClientMorphState.State state = ClientMorphState.get(local.m_20148_());
        if (state != null && "VERITY".equals(state.form())) {
            // Riding a player takes priority over the grab carrier id, and an id of 0 means no
            // grab carrier.
            if (local.m_20202_() instanceof Player vehicleCarrier) carrier = vehicleCarrier;
            else if (state.grabCarrierEntityId() != 0 && minecraft.f_91073_ != null)
                carrier = minecraft.f_91073_.m_6815_(state.grabCarrierEntityId());
        }
        if (carrier instanceof Player) {
            // The camera is only switched when it differs, so repeated ticks while carried do
            // nothing extra.
            if (minecraft.m_91288_() != carrier) minecraft.m_91118_(carrier);
            usingCarrierCamera = true;
        } else if (usingCarrierCamera) {
            minecraft.m_91118_(local);
            usingCarrierCamera = false;
        }
    }
}
