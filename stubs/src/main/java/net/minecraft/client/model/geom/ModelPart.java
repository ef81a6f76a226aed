// Stand-in for Minecraft's model part.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;

public class ModelPart {
    /** translateAndRotate */
    public void m_104299_(PoseStack poseStack) {
    }
}
