/*
 * Overwrites two static speech methods on whichever of three AiAPI class names is present, and
 * applies nothing if none is present. playNativeTTS speaks text through a Narrator class found by
 * reflection. It then blocks its calling thread for an estimated speaking time while polling the
 * shared volatile cancelCurrentSpeech flag. interruptSpeech sets that flag and clears the narrator
 * at once, which ends the wait early. The Verity's clientIsTalking stays true for the whole wait.
 */
package cyvora.mixin;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;

import varmite.verity.entity.verity.VerityEntity;

@Pseudo
@Mixin(targets = {
        "varmite.verity.entity.AI.AiAPI",
        "varmite.verity.entity.LLM.AiAPI",
        "varmite.verity.entity.llm.AiAPI"
}, remap = false)
public abstract class LegacyAiTtsMixin {
    // Static flag of the target class. It is volatile so a write from interruptSpeech is seen by a
    // thread looping in playNativeTTS.
    @Shadow
    public static volatile boolean cancelCurrentSpeech;

    @Overwrite
    public static void interruptSpeech() {
        // Setting the flag first makes a waiting playNativeTTS stop at its next 100 ms check, and
        // that call then clears the narrator too.
        cancelCurrentSpeech = true;
        sunnyOpPanel$clearNativeNarrator();
    }

    /**
     * Replaces the speech output with Minecraft's narrator, looked up reflectively
     * and only used on the client.
     */
    @Overwrite
    public static void playNativeTTS(String text, VerityEntity verity) {
        // Returns before touching the flag or clientIsTalking when not on the client or when the
        // text is null or blank.
        if (FMLEnvironment.dist != Dist.CLIENT || text == null || text.isBlank()) return;
        // Resets a cancel left over from an earlier interrupt. Without this reset, a new call
        // would stop waiting at once.
        cancelCurrentSpeech = false;
        if (verity != null) verity.clientIsTalking = true;
        try {
            Class<?> narratorClass = Class.forName("com.mojang.text2speech.Narrator");
            Object narrator = narratorClass.getMethod("getNarrator").invoke(null);
            narratorClass.getMethod("say", String.class, boolean.class).invoke(narrator, text, true);

            // The wait is 400 ms per whitespace-separated word plus 300 ms per . , ! or ?, with a
            // minimum of 1500 ms. Example: "Hello there, friend." has 3 words and 2 marks, giving
            // 1200 + 600 = 1800 ms.
            int words = text.trim().split("\\s+").length;
            int punctuation = text.replaceAll("[^.,!?]", "").length();
            long duration = Math.max(1500L, (words * 400L) + (punctuation * 300L));
            // Sleeping in 100 ms steps means a cancel is noticed within about 100 ms, and the
            // calling thread is blocked for the rest of the time.
            for (long elapsed = 0; elapsed < duration && !cancelCurrentSpeech; elapsed += 100L) {
                Thread.sleep(100L);
            }
            if (cancelCurrentSpeech) narratorClass.getMethod("clear").invoke(narrator);
        } catch (ReflectiveOperationException | InterruptedException exception) {
            // Thread.sleep clears the interrupt status when it throws, so it is restored here.
            if (exception instanceof InterruptedException) Thread.currentThread().interrupt();
            System.err.println("[Sunny] Native TTS unavailable: " + exception.getClass().getSimpleName());
        } finally {
            // Being in finally, this resets clientIsTalking even after a failure, which ends the
            // talking face chosen by the sphere texture hook.
            if (verity != null) verity.clientIsTalking = false;
        }
    }

    // Repeats the reflective Narrator lookup from playNativeTTS but only clears the narrator.
    private static void sunnyOpPanel$clearNativeNarrator() {
        if (FMLEnvironment.dist != Dist.CLIENT) return;
        try {
            Class<?> narratorClass = Class.forName("com.mojang.text2speech.Narrator");
            Object narrator = narratorClass.getMethod("getNarrator").invoke(null);
            narratorClass.getMethod("clear").invoke(narrator);
        } catch (ReflectiveOperationException ignored) {
            // Without a narrator there is nothing to clear.
        }
    }
}
