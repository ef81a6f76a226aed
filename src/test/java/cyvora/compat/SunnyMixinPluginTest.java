package cyvora.compat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** What Mixin asks the config's plugin before it applies each of the mod's mixins. */
class SunnyMixinPluginTest {
    /** An AiAPI with the speech members LegacyAiTtsMixin shadows and overwrites. */
    static final class SpeakingAiApi {
        /**
         * The plugin goes by member names, so this stub only needs matching names and signatures.
         */
        static volatile boolean cancelCurrentSpeech;

        static void playNativeTTS(String text, Object verity) {
        }
    }

    /** An AiAPI from a Verity build that keeps the cancel flag but has no native speech. */
    static final class SilentAiApi {
        static volatile boolean cancelCurrentSpeech;

        /**
         * Same cancel flag, but playTTS instead of playNativeTTS, which is enough to refuse the
         * mixin.
         */
        static void playTTS(String text, Object player, Object verity) {
        }
    }

    @Test
    void legacyTtsMixinAppliesOnlyWhereItsSpeechMembersExist() {
        SunnyMixinPlugin plugin = new SunnyMixinPlugin();
        String speaking = SpeakingAiApi.class.getName();
        String silent = SilentAiApi.class.getName();
        // LegacyAiTtsMixin depends on the target class having the speech members.
        assertTrue(plugin.shouldApplyMixin(speaking, "cyvora.mixin.LegacyAiTtsMixin"));
        // By name, the AiAPI under entity.llm is accepted and the one under entity.AI is refused.
        assertTrue(plugin.shouldApplyMixin("varmite.verity.entity.llm.AiAPI", "cyvora.mixin.LegacyAiTtsMixin"));
        assertFalse(plugin.shouldApplyMixin(silent, "cyvora.mixin.LegacyAiTtsMixin"));
        assertFalse(plugin.shouldApplyMixin("varmite.verity.entity.AI.AiAPI", "cyvora.mixin.LegacyAiTtsMixin"));

        // The other mixins apply to a target either way.
        assertTrue(plugin.shouldApplyMixin(silent, "cyvora.mixin.AiAPIMixin"));
        assertTrue(plugin.shouldApplyMixin("varmite.verity.entity.AI.AiAPI", "cyvora.mixin.AiManagerMixin"));
    }
}
