// Stand-in for the Verity mod's AI and speech API: the speech flag the project's mixin shadows.
package varmite.verity.entity.llm;

import varmite.verity.entity.verity.VerityEntity;

public final class AiAPI {
    /** Set to stop the speech being spoken. */
    public static volatile boolean cancelCurrentSpeech;

    private AiAPI() {
    }

    public static void interruptSpeech() {
        cancelCurrentSpeech = true;
    }

    /** Speaks the text aloud: sound, which does not play here. */
    public static void playNativeTTS(String text, VerityEntity verity) {
    }
}
