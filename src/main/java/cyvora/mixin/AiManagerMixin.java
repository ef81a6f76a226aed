/*
 * Mixin hooks into an external AI manager class so an entity's AI query, and the callbacks that
 * deliver its reply, are skipped while speech is silenced. Each injector runs at the head of its
 * target and checks the global silent-speech switch first, then a per-entity compat check. If
 * either is true, it tells the entity to stop talking and cancels the target. The query hook
 * passes the player to that check, while the reply callbacks pass null.
 */
package cyvora.mixin;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import cyvora.compat.VeritySpeechCompat;
import cyvora.control.ControlRuntime;

@Pseudo
@Mixin(targets = {
        "varmite.verity.entity.LLM.AiManager",
        "varmite.verity.entity.llm.AiManager"
}, remap = false)
public abstract class AiManagerMixin {
    /**
     * Cancels the query and its completion callbacks while speech is silenced. The
     * callback guards cover several synthetic lambda signatures and use require=0 so
     * a missing variant does not fail.
     */
    @Inject(method = "queryAI", at = @At("HEAD"), cancellable = true, require = 0)
    private static void sunnyOpPanel$silenceNormalVerityQuery(
            @Coerce Object verity,
            String message,
            ServerPlayer player,
            CallbackInfo ci
    ) {
        // The global flag short-circuits, so the compat check only runs when silencing is not
        // already forced. Here it also receives the requesting player.
        if (ControlRuntime.silentSpeech() || VeritySpeechCompat.shouldSilenceNormalVeritySpeech(verity, player)) {
            // Runs before cancel, so the entity is told to stop even though the original method
            // body never executes.
            VeritySpeechCompat.stopTalking(verity);
            ci.cancel();
        }
    }

    // The name and descriptor must match the target exactly. @Coerce lets the entity parameter be
    // typed as Object, so this class does not reference the entity type directly.
    @Inject(method = "lambda$queryAI$3(Lvarmite/verity/entity/verity/VerityEntity;Ljava/lang/String;)V", at = @At("HEAD"), cancellable = true, require = 0)
    private static void sunnyOpPanel$silenceCompletedNormalVerityReply(
            @Coerce Object verity,
            String reply,
            CallbackInfo ci
    ) {
        // Null is passed for the player because this callback has none, so the decision rests on
        // the entity and the global flag.
        if (ControlRuntime.silentSpeech() || VeritySpeechCompat.shouldSilenceNormalVeritySpeech(verity, null)) {
            VeritySpeechCompat.stopTalking(verity);
            ci.cancel();
        }
    }

    // Same descriptor as above but numbered 4, matching another build of the target class.
    @Inject(method = "lambda$queryAI$4(Lvarmite/verity/entity/verity/VerityEntity;Ljava/lang/String;)V", at = @At("HEAD"), cancellable = true, require = 0)
    private static void sunnyOpPanel$silenceCompletedNormalVerityReplyNew(
            @Coerce Object verity,
            String reply,
            CallbackInfo ci
    ) {
        if (ControlRuntime.silentSpeech() || VeritySpeechCompat.shouldSilenceNormalVeritySpeech(verity, null)) {
            VeritySpeechCompat.stopTalking(verity);
            ci.cancel();
        }
    }

    @Inject(method = "lambda$queryAI$5(Lvarmite/verity/entity/verity/VerityEntity;Ljava/lang/String;)V", at = @At("HEAD"), cancellable = true, require = 0)
    private static void sunnyOpPanel$silenceCompletedNormalVerityReplyBeta(
            @Coerce Object verity,
            String reply,
            CallbackInfo ci
    ) {
        if (ControlRuntime.silentSpeech() || VeritySpeechCompat.shouldSilenceNormalVeritySpeech(verity, null)) {
            VeritySpeechCompat.stopTalking(verity);
            ci.cancel();
        }
    }

    /**
     * Callbacks that also receive the MinecraftServer; the two variants cover
     * either argument order.
     */
    @Inject(
            method = "lambda$queryAI$3(Lvarmite/verity/entity/verity/VerityEntity;Ljava/lang/String;Lnet/minecraft/server/MinecraftServer;)V",
            at = @At("HEAD"),
            cancellable = true,
            require = 0
    )
    private static void sunnyOpPanel$silenceCompletedNormalVerityReplyBeta5Primary(
            @Coerce Object verity,
            String reply,
            MinecraftServer server,
            CallbackInfo ci
    ) {
        if (ControlRuntime.silentSpeech() || VeritySpeechCompat.shouldSilenceNormalVeritySpeech(verity, null)) {
            VeritySpeechCompat.stopTalking(verity);
            ci.cancel();
        }
    }

    // The server comes first in this descriptor, so the handler's parameters follow that order.
    @Inject(
            method = "lambda$queryAI$4(Lnet/minecraft/server/MinecraftServer;Lvarmite/verity/entity/verity/VerityEntity;Ljava/lang/String;)V",
            at = @At("HEAD"),
            cancellable = true,
            require = 0
    )
    private static void sunnyOpPanel$silenceCompletedNormalVerityReplyBeta5Fallback(
            MinecraftServer server,
            @Coerce Object verity,
            String reply,
            CallbackInfo ci
    ) {
        // The server argument plays no part in the decision; only the entity and the global flag
        // are checked.
        if (ControlRuntime.silentSpeech() || VeritySpeechCompat.shouldSilenceNormalVeritySpeech(verity, null)) {
            VeritySpeechCompat.stopTalking(verity);
            ci.cancel();
        }
    }
}
