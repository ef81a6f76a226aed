/*
 * Changes how Verity spheres are textured and drawn on the client by hooking into
 * SphereEntityRenderer. The texture hook replaces the renderer's own choice with a face texture
 * picked from a fixed whitelist. It swaps that face for a talking variant while the entity speaks
 * and passes the result through VerityTintTextures. The HEAD hook on render either cancels the
 * draw or records the entity in an instance field. The billboard redirect reads that field to
 * adjust roll, head yaw and aim, and the RETURN hook clears it, so the redirect depends on the
 * HEAD hook having run earlier in the same render call.
 */
package cyvora.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import cyvora.client.ClientAscensionState;
import cyvora.client.HeadVerityClientAnchor;
import cyvora.client.VerityTintTextures;
import cyvora.control.AscensionSystem;
import cyvora.control.MorphPresenceSystem;
import cyvora.control.MorphSystem;
import cyvora.control.VerityInventoryCarrySystem;

import varmite.verity.entity.utils.SphereEntityRenderer;
import varmite.verity.entity.utils.SphereRenderHelper;
import varmite.verity.entity.verity.VerityEntity;

@Mixin(value = SphereEntityRenderer.class, remap = false)
public abstract class HeadVerityRendererMixin {
    /**
     * Face used whenever the variant is null, blank or not in the whitelist.
     */
    @Unique
    private static final String verityUnlimitedItems$FALLBACK_FACE = "neutral";
    /**
     * Only these names are ever turned into texture paths, so any other variant string becomes the
     * fallback face.
     */
    @Unique
    private static final Set<String> verityUnlimitedItems$SAFE_FACES = Set.of(
            "happy", "happy_sleep", "happy_talking", "neutral", "neutral_talking",
            "crazy", "crazy_talking", "evil", "evil_talking", "hurt", "noface",
            "serious_1", "serious_2", "serious_3", "serious_talking", "smiling_evil");
    /**
     * Entity whose render call is in progress. The billboard redirect has no entity parameter, so
     * this field is how it learns which Verity it is drawing. It holds one entity at a time.
     */
    @Unique
    private VerityEntity verityUnlimitedItems$currentEntity;

    /**
     * Sets a return value at HEAD, which cancels the target method, so the renderer's own texture
     * logic never runs.
     */
    @Inject(method = "getTextureLocation(Lvarmite/verity/entity/verity/VerityEntity;)Lnet/minecraft/resources/ResourceLocation;", at = @At("HEAD"), cancellable = true, remap = false)
    private void verityUnlimitedItems$stablePerEntityTexture(VerityEntity entity, CallbackInfoReturnable<ResourceLocation> cir) {
        String face = verityUnlimitedItems$safeFace(entity.getVariant());
        // Any of the three talking signals switches to a talking face, and clientIntroTicks above
        // zero counts as talking too. Example: variant "serious_2" while talking gives
        // "serious_talking", while "hurt" has no talking form and stays "hurt".
        if (entity.isTalking() || entity.clientIsTalking || entity.clientIntroTicks > 0) {
            face = switch (face) {
                case "happy" -> "happy_talking";
                case "neutral" -> "neutral_talking";
                case "crazy" -> "crazy_talking";
                case "evil" -> "evil_talking";
                case "serious_1", "serious_2", "serious_3" -> "serious_talking";
                default -> face;
            };
            // Re-checking keeps the result inside the whitelist even if a case in the switch maps
            // to an unlisted name.
            face = verityUnlimitedItems$safeFace(face);
        }
        // Example: face "neutral_talking" builds verity:textures/entity/neutral_talking.png, and
        // VerityTintTextures.forFace maps that to the location actually returned.
        cir.setReturnValue(VerityTintTextures.forFace(new ResourceLocation("verity", "textures/entity/" + face + ".png")));
    }

    @Unique
    private static String verityUnlimitedItems$safeFace(String face) {
        // Null and blank are handled first because a set made by Set.of throws
        // NullPointerException on contains(null).
        if (face == null || face.isBlank()) return verityUnlimitedItems$FALLBACK_FACE;
        return verityUnlimitedItems$SAFE_FACES.contains(face) ? face : verityUnlimitedItems$FALLBACK_FACE;
    }

    /**
     * A cancelled call ends before the RETURN hook runs, so each cancel path below clears the
     * field itself. This keeps the redirect from ever seeing an entity left over from an earlier
     * call.
     */
    @Inject(method = "render(Lvarmite/verity/entity/verity/VerityEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V", at = @At("HEAD"), cancellable = true, remap = false)
    private void verityUnlimitedItems$captureEntity(VerityEntity entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light, CallbackInfo ci) {
        // A Verity carried in an inventory or grabbed by a morph is not drawn as a sphere.
        if (VerityInventoryCarrySystem.isInventoryCarried(entity) || MorphSystem.isGrabbedByMorph(entity)) {
            verityUnlimitedItems$currentEntity = null;
            ci.cancel();
            return;
        }
        // ClientAscensionState decides, per this entity's m_20148_ value, whether the sphere is
        // hidden during ascension.
        if (ClientAscensionState.shouldHideVerity(entity.m_20148_())) {
            verityUnlimitedItems$currentEntity = null;
            ci.cancel();
            return;
        }
        // The local owner of a morph presence does not see it in first person.
        UUID morphOwner = MorphSystem.morphOwner(entity);
        Minecraft client = Minecraft.m_91087_();
        UUID presenceOwner = MorphPresenceSystem.ownerId(entity);
        // All conditions must hold for the presence to be hidden, including the
        // m_92176_().m_90612_() check on client.f_91066_. A missing owner id or a missing local
        // player lets the presence draw.
        if (MorphPresenceSystem.isPresence(entity) && presenceOwner != null
                && client.f_91074_ != null && presenceOwner.equals(client.f_91074_.m_20148_())
                && client.f_91066_.m_92176_().m_90612_()) {
            verityUnlimitedItems$currentEntity = null;
            ci.cancel();
            return;
        }
        // The same applies to the local owner of a controlled morph body.
        if (MorphSystem.isControlledMorphBody(entity) && morphOwner != null && client.f_91074_ != null
                && morphOwner.equals(client.f_91074_.m_20148_())
                && client.f_91066_.m_92176_().m_90612_()) {
            verityUnlimitedItems$currentEntity = null;
            ci.cancel();
            return;
        }
        // Reached only when no cancel path matched, so only entities that are actually being drawn
        // are recorded.
        verityUnlimitedItems$currentEntity = entity;
    }

    /**
     * Clears the field after a completed render so no entity outlives the render call it belongs
     * to.
     */
    @Inject(method = "render(Lvarmite/verity/entity/verity/VerityEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V", at = @At("RETURN"), remap = false)
    private void verityUnlimitedItems$releaseEntity(VerityEntity entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light, CallbackInfo ci) {
        verityUnlimitedItems$currentEntity = null;
    }

    /**
     * Passes every argument through to renderEntityBillboard except roll, headYaw and the viewer
     * position, which it may edit. The three adjustments run in order, so a later one can override
     * a roll set by an earlier one.
     */
    @Redirect(method = "render(Lvarmite/verity/entity/verity/VerityEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V", at = @At(value = "INVOKE", target = "Lvarmite/verity/entity/utils/SphereRenderHelper;renderEntityBillboard(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;Lnet/minecraft/resources/ResourceLocation;IDDDDDDFFIIIIFF)V"), remap = false)
    private void verityUnlimitedItems$orientHeadFace(PoseStack poseStack, MultiBufferSource buffers, ResourceLocation texture, int light, double entityX, double entityY, double entityZ, double viewerX, double viewerY, double viewerZ, float scaleY, float scaleXZ, int red, int green, int blue, int alpha, float roll, float headYaw) {
        VerityEntity verity = verityUnlimitedItems$currentEntity;
        // With no current entity, all three adjustments are skipped and the original arguments
        // pass through.
        var ascension = verity == null ? null : ClientAscensionState.getByVerity(verity.m_20148_());
        // The spin starts only at AscensionSystem.FIRST_LIGHTNING_TICK. Before that tick the
        // original roll is kept.
        if (ascension != null && ascension.active() && ascension.timelineTick() >= AscensionSystem.FIRST_LIGHTNING_TICK) {
            roll = AscensionSystem.ascensionSpinDegrees(ascension.timelineTick());
        }
        // If the owner lookup returns null, the camera-facing viewer arguments remain unchanged.
        if (verity != null && (HeadVerityClientAnchor.isHeadCompanion(verity) || MorphSystem.isControlledMorphBody(verity))) {
            Player owner = verity.getOwnerUUID().map(verity.m_9236_()::m_46003_).orElse(null);
            if (owner != null) {
                // Aim the billboard along the owner's view instead of at the camera.
                Vec3 look = owner.m_20252_(1.0F).m_82490_(10.0D);
                viewerX = entityX + look.f_82479_;
                viewerY = entityY + look.f_82480_;
                viewerZ = entityZ + look.f_82481_;
                // Only head companions lose their roll here, so a controlled morph body keeps any
                // ascension spin. Both kinds get a head yaw of 0.
                if (HeadVerityClientAnchor.isHeadCompanion(verity)) roll = 0.0F;
                headYaw = 0.0F;
            }
        }
        // Runs after the blocks above, so for a presence it can zero a roll set by the ascension
        // spin.
        if (verity != null && MorphPresenceSystem.isPresence(verity)) {
            UUID ownerId = MorphPresenceSystem.ownerId(verity);
            Player owner = ownerId == null ? null : verity.m_9236_().m_46003_(ownerId);
            if (owner != null) {
                // Keep the presence unrolled while its owner stands still.
                double deltaX = owner.m_20185_() - owner.f_19854_;
                double deltaZ = owner.m_20189_() - owner.f_19856_;
                if (deltaX * deltaX + deltaZ * deltaZ < 2.5e-5D) roll = 0.0F;
            }
        }
        // Called exactly once per redirected call, so the draw still happens and only the edited
        // arguments differ.
        SphereRenderHelper.renderEntityBillboard(poseStack, buffers, texture, light, entityX, entityY, entityZ, viewerX, viewerY, viewerZ, scaleY, scaleXZ, red, green, blue, alpha, roll, headYaw);
    }
}
