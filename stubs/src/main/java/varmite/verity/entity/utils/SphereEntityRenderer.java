// Stand-in for the Verity mod's renderer of Verity (a textured sphere): rendering does nothing here.
package varmite.verity.entity.utils;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;

import varmite.verity.entity.verity.VerityEntity;

public class SphereEntityRenderer {
    public ResourceLocation getTextureLocation(VerityEntity entity) {
        return entity.getTextureRL();
    }

    public void render(VerityEntity entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light) {
    }
}
