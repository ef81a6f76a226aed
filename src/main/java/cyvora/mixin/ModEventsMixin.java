package cyvora.mixin;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import cyvora.control.AscendedVeritySpeech;
import cyvora.control.AscensionSystem;
import cyvora.control.ControlRuntime;
import cyvora.control.MorphSystem;

import varmite.verity.entity.VerityState;

@Mixin(targets = "varmite.verity.event.ModEvents", remap = false)
public abstract class ModEventsMixin {
    /**
     * Holds the loneliness timer at 3000 while any monster morph is active.
     */
    @Inject(method = "onServerTick", at = @At("HEAD"))
    private static void sunnyOpPanel$pauseLonelinessWhileMonsterMorphed(TickEvent.ServerTickEvent event, CallbackInfo ci) {
        if (event.phase == TickEvent.Phase.END && MorphSystem.hasActiveMonsterMorph(event.getServer())) {
            VerityState.lonelinessTimer = 3000;
        }
    }

    /** Skips Verity's chat handling while speech is silenced, ascended or suppressed. */
    @Inject(method = "onPlayerChat", at = @At("HEAD"), cancellable = true)
    private static void verityUnlimitedItems$muteAscendedVerityChat(ServerChatEvent event, CallbackInfo ci) {
        ServerPlayer player = event.getPlayer();
        if (ControlRuntime.silentSpeech() || AscensionSystem.isActive(player) || AscensionSystem.isFused(player)
                || AscendedVeritySpeech.shouldSuppressNativeChat(player, event.getRawText())) ci.cancel();
    }

    /**
     * Drops an idle response from the server tick while speech is silenced or
     * the player is ascended or fused.
     */
    @Inject(method = "lambda$onServerTick$14", at = @At("HEAD"), cancellable = true, require = 0)
    private static void verityUnlimitedItems$muteAscendedIdleResponse(ServerPlayer player, String response,
                                                                   CallbackInfo ci) {
        if (ControlRuntime.silentSpeech()
                || AscensionSystem.isActive(player) || AscensionSystem.isFused(player)) {
            ci.cancel();
        }
    }

    /** Drops the delivery of an idle response under the same conditions. */
    @Inject(method = "lambda$onServerTick$13", at = @At("HEAD"), cancellable = true, require = 0)
    private static void verityUnlimitedItems$muteAscendedIdleDelivery(String response, ServerPlayer player,
                                                                      CallbackInfo ci) {
        if (ControlRuntime.silentSpeech()
                || AscensionSystem.isActive(player) || AscensionSystem.isFused(player)) {
            ci.cancel();
        }
    }

    /** Removes the minimum karma of 7 for drops when limits are off. */
    @ModifyConstant(method = "lambda$onPlayerChat$36", constant = @Constant(floatValue = 7.0F), require = 0)
    private static float verityUnlimitedItems$ignoreDropKarma(float originalMinimumKarma) {
        return ControlRuntime.noLimits() ? -Float.MAX_VALUE : originalMinimumKarma;
    }
}
