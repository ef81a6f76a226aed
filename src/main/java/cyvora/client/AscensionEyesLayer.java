/*
 * Render layer that draws two flat glowing eye quads on a player's head. It checks
 * ClientAscensionState each frame and draws only once that player is fused, or is still active
 * with a timeline tick at or past AscensionSystem.FUSION_TICK. The quads go in the head's own
 * coordinate space, so they follow head turns and pitch.
 */
package cyvora.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;

import cyvora.control.AscensionSystem;

public final class AscensionEyesLayer
        extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public AscensionEyesLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(
            PoseStack poseStack,
            MultiBufferSource buffers,
            int packedLight,
            AbstractClientPlayer player,
            float limbSwing,
            float limbSwingAmount,
            float partialTick,
            float ageInTicks,
            float netHeadYaw,
            float headPitch
    ) {
        ClientAscensionState.State state = ClientAscensionState.get(player.m_20148_());
        // A missing state means no ascension is known for this player. This test matches
        // ClientAscensionState.shouldHideVerity, so the eyes appear on the same tick the other
        // entity is hidden.
        if (state == null || !(state.fused() || (state.active() && state.timelineTick() >= AscensionSystem.FUSION_TICK))) {
            return;
        }
        // The head transform is applied inside a push/pop pair, so the translation and rotation do
        // not leak into later layers.
        poseStack.m_85836_();
        this.m_117386_().f_102808_.m_104299_(poseStack);
        VertexConsumer vertices = buffers.m_6299_(RenderType.m_110502_());
        // Glowing eyes drawn just in front of the head's face once fused or past the reveal tick.
        drawEye(vertices, poseStack.m_85850_(), -0.196875F, -0.0625F);
        // Mirror image of the first eye about x = 0. Each eye spans 0.134375 units in width, from
        // 0.0625 to 0.196875.
        drawEye(vertices, poseStack.m_85850_(), 0.0625F, 0.196875F);
        poseStack.m_85849_();
    }

    /**
     * Emits one quad in the order bottom-left, bottom-right, top-right, top-left. The height runs
     * from -0.334375 to -0.190625, which is 0.14375 units. z = -0.2515625 sits just past the face
     * plane so the quad is not hidden inside the head.
     */
    private static void drawEye(VertexConsumer vertices, PoseStack.Pose pose, float left, float right) {
        float top = -0.334375F;
        float bottom = -0.190625F;
        float front = -0.2515625F;
        vertex(vertices, pose, left, bottom, front);
        vertex(vertices, pose, right, bottom, front);
        vertex(vertices, pose, right, top, front);
        vertex(vertices, pose, left, top, front);
    }

    private static void vertex(VertexConsumer vertices, PoseStack.Pose pose, float x, float y, float z) {
        vertices.m_252986_(pose.m_252922_(), x, y, z)
                .m_6122_(255, 220, 18, 255)
                .m_5752_();
    }
}
