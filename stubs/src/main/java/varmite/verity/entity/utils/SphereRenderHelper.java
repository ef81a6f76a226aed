// Stand-in for the Verity mod's sphere drawing helper: rendering does nothing here.
package varmite.verity.entity.utils;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;

public final class SphereRenderHelper {
    private SphereRenderHelper() {
    }

    public static void renderEntityBillboard(PoseStack poseStack, MultiBufferSource buffers, ResourceLocation texture, int light,
            double entityX, double entityY, double entityZ, double viewerX, double viewerY, double viewerZ,
            float scaleY, float scaleXZ, int red, int green, int blue, int alpha, float roll, float headYaw) {
    }
}
