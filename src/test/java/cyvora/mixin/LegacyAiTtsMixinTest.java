/*
 * Calls LegacyAiTtsMixin's static speech methods directly and watches the narrator's saying field
 * and Verity's clientIsTalking flag. playNativeTTS keeps running while the line is spoken, so the
 * first test runs it on its own thread and ends it with interruptSpeech. The second test checks
 * the cases that must say nothing at all.
 */
package cyvora.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.text2speech.Narrator;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.junit.jupiter.api.Test;

import host.Session;
import varmite.verity.entity.verity.VerityEntity;

/** LegacyAiTtsMixin's two overwrites of AiAPI's speech, called as Verity calls AiAPI. */
class LegacyAiTtsMixinTest {
    @Test
    void verityLineIsNarratedUntilInterrupted() throws Exception {
        VerityEntity verity = new Session().console.verity;
        Narrator narrator = Narrator.getNarrator();
        // The call does not return until speech ends or is interrupted, so it runs on a separate
        // thread.
        Thread speech = new Thread(() -> LegacyAiTtsMixin.playNativeTTS("Hello there, Sunny.", verity));
        speech.start();
        // Waits up to 500 polls of 10 ms, about 5 seconds, for the narrator to start the line.
        for (int wait = 0; narrator.saying == null && wait < 500; wait++) Thread.sleep(10);
        assertEquals("Hello there, Sunny.", narrator.saying);
        assertTrue(verity.clientIsTalking);

        // An interrupt must end the thread within one second and clear both the narrator's line
        // and the talking flag.
        LegacyAiTtsMixin.interruptSpeech();
        speech.join(1000);
        assertFalse(speech.isAlive());
        assertNull(narrator.saying);
        assertFalse(verity.clientIsTalking);
    }

    @Test
    void blankLinesAndDedicatedServersSayNothing() {
        VerityEntity verity = new Session().console.verity;
        // The interrupt sets cancelCurrentSpeech first. Because neither call below starts speech,
        // the flag is still set when it is checked afterwards.
        LegacyAiTtsMixin.interruptSpeech();
        LegacyAiTtsMixin.playNativeTTS("  ", verity);
        // On a dedicated server nothing is narrated, and the side is set back to CLIENT before the
        // asserts run.
        FMLEnvironment.dist = Dist.DEDICATED_SERVER;
        LegacyAiTtsMixin.playNativeTTS("Hello there, Sunny.", verity);
        FMLEnvironment.dist = Dist.CLIENT;
        assertNull(Narrator.getNarrator().saying);
        assertTrue(LegacyAiTtsMixin.cancelCurrentSpeech);
        assertFalse(verity.clientIsTalking);
    }
}
