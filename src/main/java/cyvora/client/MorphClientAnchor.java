/*
 * Keeps controlled morph bodies attached to their owners on the client. Each client tick end,
 * every loaded entity that MorphSystem reports as a controlled body is looked up by owner UUID and
 * snapped onto that player. Living bodies also copy head and body rotation, so the body renders
 * facing the same way as the owner.
 */
package cyvora.client;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import cyvora.control.MorphSystem;

@Mod.EventBusSubscriber(modid = "sunny_op_panel", value = Dist.CLIENT)
public final class MorphClientAnchor {
    private MorphClientAnchor() {}

    /**
     * Pins every controlled morph body to its owner's position, previous
     * position and rotation on the client, and clears its motion.
     */
    @SubscribeEvent
    public static void clientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) return;

        for (Entity entity : minecraft.f_91073_.m_104735_()) {
            if (!MorphSystem.isControlledMorphBody(entity)) continue;
            UUID ownerId = MorphSystem.morphOwner(entity);
            Player owner = ownerId == null ? null : minecraft.f_91073_.m_46003_(ownerId);
            // Bodies with no owner id, or whose owner is not loaded in this client level, are
            // skipped and keep their own position.
            if (owner == null) continue;

            entity.m_6034_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());
            entity.f_19854_ = owner.f_19854_;
            // Copying the previous positions makes the between-tick interpolation follow the owner
            // instead of sliding from the body's old spot.
            entity.f_19855_ = owner.f_19855_;
            entity.f_19856_ = owner.f_19856_;
            entity.m_20334_(0.0, 0.0, 0.0);
            entity.m_146922_(owner.m_146908_());
            entity.m_146926_(owner.m_146909_());
            if (entity instanceof LivingEntity living) {
                living.m_5616_(owner.m_6080_());
                living.m_5618_(owner.f_20883_);
            }
        }
    }
}
