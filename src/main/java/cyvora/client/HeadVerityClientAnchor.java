/*
 * At the end of each client tick, moves every loaded Verity entity that BodyguardSystem marks as a
 * head companion onto its owner's head, provided the owner player is present in the client level.
 * The current and previous-tick positions are both set so rendering interpolates in step with the
 * owner. Velocity is zeroed so the entity's own motion cannot pull it off between ticks.
 */
package cyvora.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import cyvora.control.BodyguardSystem;

import varmite.verity.entity.verity.VerityEntity;

@Mod.EventBusSubscriber(modid = "sunny_op_panel", value = Dist.CLIENT)
public final class HeadVerityClientAnchor {
    private HeadVerityClientAnchor() {}

    @SubscribeEvent
    public static void clientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) return;
        for (Entity entity : minecraft.f_91073_.m_104735_()) {
            if (!(entity instanceof VerityEntity verity) || !isHeadCompanion(verity)) continue;
            // If the owner id is empty or that player is not loaded on this client, the companion
            // is left where it is.
            Player owner = verity.getOwnerUUID().map(minecraft.f_91073_::m_46003_).orElse(null);
            if (owner != null) anchorToOwner(verity, owner);
        }
    }

    public static boolean isHeadCompanion(VerityEntity verity) { return BodyguardSystem.isHeadCompanion(verity); }

    private static void anchorToOwner(VerityEntity verity, Player owner) {
        // Sits Verity on top of the owner's bounding box, including the previous-tick position for interpolation.
        double currentY = owner.m_20186_() + owner.m_20206_();
        // Using the owner's previous Y plus height keeps the interpolated frame on the head
        // instead of lagging a tick behind.
        double oldY = owner.f_19855_ + owner.m_20206_();
        verity.m_6034_(owner.m_20185_(), currentY, owner.m_20189_());
        verity.f_19854_ = owner.f_19854_;
        verity.f_19855_ = oldY;
        verity.f_19856_ = owner.f_19856_;
        verity.m_20334_(0.0, 0.0, 0.0);
    }
}
