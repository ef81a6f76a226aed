/*
 * Draws a morphed player as a Verity or Verity demon entity instead of the player model. On each
 * player render it first prunes cached per-player entries. It then looks up the player's
 * ClientMorphState and reuses or creates a model entity, cached in static maps keyed by UUID.
 * Values read from the player are copied onto that model, which is handed to the renderer the
 * dispatcher gives for it, and then the player draw is cancelled. The other maps carry state
 * between frames: the game tick that last advanced the animation, the previous swing and ground
 * flags, and an idle counter. Players without morph state, or for whom no model or renderer is
 * found, are drawn normally.
 */
package cyvora.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import cyvora.client.ClientMorphState;

import varmite.verity.entity.ModEntities;
import varmite.verity.entity.demon.VerityDemonEntity;
import varmite.verity.entity.verity.VerityEntity;

@Mixin(value = PlayerRenderer.class, remap = false)
public abstract class MorphPlayerRendererMixin {
    /**
     * One model entity per player. It is created lazily and replaced when its level or the morph
     * form changes.
     */
    @Unique private static final Map<UUID, Entity> verityUnlimitedItems$morphModels = new HashMap<>();
    /**
     * The player's f_19797_ value at which the animation last advanced. The default of -1 makes
     * the first frame always advance.
     */
    @Unique private static final Map<UUID, Integer> verityUnlimitedItems$lastAnimationTick = new HashMap<>();
    /**
     * Swing flag from the previous frame, so triggerAttack fires only when the swing starts.
     */
    @Unique private static final Map<UUID, Boolean> verityUnlimitedItems$wasSwinging = new HashMap<>();
    /**
     * Ground flag from the previous tick, used to detect the moment a jump leaves the ground.
     */
    @Unique private static final Map<UUID, Boolean> verityUnlimitedItems$wasOnGround = new HashMap<>();
    /**
     * Count of consecutive ticks without activity, reset to 0 by any activity.
     */
    @Unique private static final Map<UUID, Integer> verityUnlimitedItems$idleTicks = new HashMap<>();

    @Inject(method = "m_7392_(Lnet/minecraft/client/player/AbstractClientPlayer;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void verityUnlimitedItems$renderMorph(AbstractClientPlayer player, float yaw, float partialTick,
                                                  PoseStack poseStack, MultiBufferSource buffers, int light,
                                                  CallbackInfo ci) {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        // With no client level, nothing is pruned and the player is drawn normally.
        if (level == null) return;
        // Forget the players that left and the models of an earlier level.
        verityUnlimitedItems$morphModels.entrySet().removeIf(entry -> entry.getValue().m_9236_() != level
                || level.m_46003_(entry.getKey()) == null);
        verityUnlimitedItems$lastAnimationTick.keySet().retainAll(verityUnlimitedItems$morphModels.keySet());
        verityUnlimitedItems$wasSwinging.keySet().retainAll(verityUnlimitedItems$morphModels.keySet());
        verityUnlimitedItems$wasOnGround.keySet().retainAll(verityUnlimitedItems$morphModels.keySet());
        verityUnlimitedItems$idleTicks.keySet().retainAll(verityUnlimitedItems$morphModels.keySet());
        ClientMorphState.State state = ClientMorphState.get(player.m_20148_());
        // No morph state means no cancel, so the normal player draw goes ahead.
        if (state == null) return;
        // When player.m_20145_() is true, neither the player nor the model is drawn.
        if (player.m_20145_()) { ci.cancel(); return; }
        // A Verity morph that is carrying something is not drawn at all.
        if ("VERITY".equals(state.form()) && state.grabCarrierEntityId() != 0) {
            ci.cancel();
            return;
        }

        Entity model = verityUnlimitedItems$morphModels.get(player.m_20148_());
        // A cached model of the wrong class is replaced: "MONSTER" needs a VerityDemonEntity, and
        // any other form needs a model that is not one. Example: switching from "VERITY" to
        // "MONSTER" finds a VerityEntity, so wrongForm is true and a demon is created.
        boolean wrongForm = model != null
                && "MONSTER".equals(state.form()) != model instanceof VerityDemonEntity;
        if (model == null || model.m_9236_() != level || wrongForm) {
            model = "MONSTER".equals(state.form())
                    ? ModEntities.VERITY_DEMON_ENTITY.get().m_20615_(level)
                    : ModEntities.VERITY_ENTITY.get().m_20615_(level);
            // If creation yields null, nothing is cached and the player is drawn normally.
            if (model == null) return;
            verityUnlimitedItems$morphModels.put(player.m_20148_(), model);
        }

        verityUnlimitedItems$prepareModel(model, player, state);
        EntityRenderer<Entity> renderer = verityUnlimitedItems$renderer(model);
        // A null renderer also leaves the player drawn normally, while the model stays cached.
        if (renderer == null) return;
        renderer.m_7392_(model, yaw, partialTick, poseStack, buffers, light);
        // Cancelling only after the model render means every earlier return falls back to the
        // normal player draw.
        ci.cancel();
    }

    @Unique
    private static void verityUnlimitedItems$prepareModel(Entity model, AbstractClientPlayer player,
                                                          ClientMorphState.State state) {
        // The name is rewritten every frame. Example: form "MONSTER" gives
        // "[VU_MORPH]:<uuid>:MONSTER:C".
        model.m_6593_(Component.m_237113_("[VU_MORPH]:" + player.m_20148_() + ":" + state.form() + ":C"));
        model.m_20340_(false);
        model.f_19797_ = player.f_19797_;
        model.f_19854_ = player.f_19854_;
        model.f_19855_ = player.f_19855_;
        model.f_19856_ = player.f_19856_;
        model.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
        model.m_20256_(player.m_20184_());
        model.f_19859_ = player.f_19859_;
        model.f_19860_ = player.f_19860_;
        model.m_146922_(player.m_146908_());
        model.m_146926_(player.m_146909_());
        // The stored tick is written only in the LivingEntity branch, after advancedTick has been
        // read. The Verity branch later in this call therefore sees the same advancedTick value.
        int previousTick = verityUnlimitedItems$lastAnimationTick.getOrDefault(player.m_20148_(), -1);
        boolean advancedTick = previousTick != player.f_19797_;

        if (model instanceof LivingEntity living) {
            living.f_20886_ = player.f_20886_;
            living.f_20884_ = player.f_20884_;
            living.m_5616_(player.m_6080_());
            living.m_5618_(player.f_20883_);
            // The renderer can run several times per game tick, so the walk
            // animation is advanced only once per tick.
            if (advancedTick) {
                // The model's f_267362_ is fed the player's m_267731_ value with 1.0F once per
                // game tick.
                living.f_267362_.m_267566_(player.f_267362_.m_267731_(), 1.0F);
                verityUnlimitedItems$lastAnimationTick.put(player.m_20148_(), player.f_19797_);
            }
        }

        if (model instanceof VerityEntity verity) {
            verity.setOwnerUUID(player.m_20148_());
            verity.m_21557_(true);
            verity.m_20242_(true);
            verity.clientIsTalking = state.isSpeaking();
            // Horizontal step between the two coordinate readings. A step above 0.005 counts as
            // moving.
            double deltaX = player.m_20185_() - player.f_19854_;
            double deltaZ = player.m_20189_() - player.f_19856_;
            double horizontalDistance = Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);
            boolean moving = horizontalDistance > 0.005D;

            // Roll, jump animation and idle time also advance only once per game tick.
            if (advancedTick) {
                verity.clientRollAngleO = verity.clientRollAngle;
                // clientRollAngleO keeps the angle from before this tick. The roll grows 150 per
                // unit of step, so a step of 0.2 adds 30.
                if (moving) verity.clientRollAngle += (float) (horizontalDistance * 150.0D);

                // On a player's first tick the default is the current ground flag, so no jump can
                // be detected then.
                boolean wasGrounded = verityUnlimitedItems$wasOnGround.getOrDefault(
                        player.m_20148_(), player.m_20096_());
                // A jump is a tick that was grounded, is now off the ground and has m_20184_ y
                // above 0.05, and it sets the timer to 50. Otherwise the timer counts down to 0,
                // goes to -1 on the next tick and then stays at -1.
                if (wasGrounded && !player.m_20096_() && player.m_20184_().f_82480_ > 0.05D) {
                    verity.clientAnimationTicks = 50;
                } else if (verity.clientAnimationTicks > 0) {
                    verity.clientAnimationTicks--;
                } else if (verity.clientAnimationTicks == 0) {
                    verity.clientAnimationTicks = -1;
                }
                verityUnlimitedItems$wasOnGround.put(player.m_20148_(), player.m_20096_());

                // Moving, being off the ground, f_20911_ or f_20916_ above 0 each count as
                // activity and reset the counter to 0. Otherwise the counter grows by 1 per tick.
                boolean active = moving || !player.m_20096_() || player.f_20911_ || player.f_20916_ > 0;
                int idle = active ? 0 : verityUnlimitedItems$idleTicks.getOrDefault(player.m_20148_(), 0) + 1;
                verityUnlimitedItems$idleTicks.put(player.m_20148_(), idle);
            }

            // Set every frame. The sphere texture hook falls back to "neutral" for face names
            // outside its whitelist.
            verity.setVariant(state.face());
        } else if (model instanceof VerityDemonEntity monster) {
            monster.m_21557_(true);
            monster.m_20242_(true);
            // The demon uses its own thresholds and is not gated by the game tick. The m_165925_
            // value of m_20184_ must exceed 0.001 to count as moving.
            boolean moving = player.m_20184_().m_165925_() > 0.001D;
            // Climbing needs f_19862_ and an upward m_20184_ y above 0.04.
            boolean climbing = player.f_19862_ && player.m_20184_().f_82480_ > 0.04D;
            boolean grabbing = state.grabbedEntityId() != 0;
            // These data values are written every frame through VerityDemonDataAccessor keys. A
            // grabbedEntityId of 0 means no grab.
            monster.m_20088_().m_135381_(VerityDemonDataAccessor.verityUnlimitedItems$isClimbing(), climbing);
            monster.m_20088_().m_135381_(VerityDemonDataAccessor.verityUnlimitedItems$isEating(), state.eating());
            monster.m_20088_().m_135381_(VerityDemonDataAccessor.verityUnlimitedItems$isGrabbing(), grabbing);
            monster.m_20088_().m_135381_(VerityDemonDataAccessor.verityUnlimitedItems$grabbedEntityId(), state.grabbedEntityId());
            monster.setDemonState(moving ? 1 : 0);
            monster.setHuntPhase(player.m_20142_() ? 1 : 0);
            if (player.m_6047_()) monster.forceCrawl(5);
            // A swing held across many frames triggers only one attack, because only the change
            // from not swinging to swinging counts.
            boolean wasSwinging = verityUnlimitedItems$wasSwinging.getOrDefault(player.m_20148_(), false);
            if (player.f_20911_ && !wasSwinging) monster.triggerAttack();
            verityUnlimitedItems$wasSwinging.put(player.m_20148_(), player.f_20911_);
        }
    }

    @Unique
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static EntityRenderer<Entity> verityUnlimitedItems$renderer(Entity model) {
        // The unchecked cast lets the model be passed to m_7392_ as a plain Entity. The renderer
        // comes from the dispatcher for the model's own type.
        EntityRenderer<?> renderer = Minecraft.m_91087_().m_91290_().m_114382_(model);
        return (EntityRenderer<Entity>) renderer;
    }
}
