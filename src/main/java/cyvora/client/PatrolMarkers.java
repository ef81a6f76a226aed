/*
 * Draws floating "Patrol #n" labels above the patrol points that the server sends. `accept`
 * replaces the stored point list and stamps the time, and the render handler shows the labels only
 * for a short while after that stamp. Both share the static `points` and `updated`.
 */
package cyvora.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import cyvora.VerityUnlimitedItems;

@Mod.EventBusSubscriber(modid = VerityUnlimitedItems.MOD_ID, value = Dist.CLIENT)
public final class PatrolMarkers {
    private static ListTag points = new ListTag();
    private static long updated;

    public static void accept(CompoundTag state) {
        // A null state clears the markers; otherwise only compound entries under `Points` are
        // kept.
        points = state == null ? new ListTag() : state.m_128437_("Points", Tag.TAG_COMPOUND);
        updated = System.nanoTime();
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // Markers are only drawn for 3 seconds after the last update.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || System.nanoTime() - updated > 3_000_000_000L) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        Camera camera = event.getCamera();
        Vec3 pos = camera.m_90583_();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        // At most the first eight points are labelled, numbered by their position in the list.
        for (int i = 0; i < Math.min(8, points.size()); i++) {
            CompoundTag p = points.m_128728_(i);
            // Skips points whose dimension string differs from the current level's, since their
            // coordinates belong to another world.
            if (!p.m_128461_("Dimension").equals(mc.f_91073_.m_46472_().m_135782_().toString())) continue;
            double x = p.m_128451_("X") + 0.5, y = p.m_128451_("Y") + 2, z = p.m_128451_("Z") + 0.5;
            // 16384 is 128 squared, so labels farther than 128 blocks from the camera are skipped.
            if (pos.m_82531_(x, y, z) > 16384D) continue;
            // The pose is pushed and popped per label so each translation starts from the
            // camera-relative origin.
            pose.m_85836_(); pose.m_85837_(x - pos.f_82479_, y - pos.f_82480_, z - pos.f_82481_);
            // Faces the label toward the camera, and the negative x and y scale flips the text
            // upright at 1/40 block per pixel.
            pose.m_252781_(camera.m_253121_()); pose.m_85841_(-0.025F, -0.025F, 0.025F);
            Component label = Component.m_237113_("Patrol #" + (i + 1));
            mc.f_91062_.m_272077_(label, -mc.f_91062_.m_92852_(label) / 2F, 0, 0xFFFFD94A,
                    false, pose.m_85850_().m_252922_(), buffers, Font.DisplayMode.SEE_THROUGH, 0x80000000, 0xF000F0);
            pose.m_85849_();
        }
        // Flushes the batched text once after the loop so all labels are drawn this frame.
        buffers.m_109911_();
    }
}
