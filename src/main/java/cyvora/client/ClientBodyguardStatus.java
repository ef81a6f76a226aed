/*
 * Holds the latest BodyguardStatusSnapshot on the client and hands it to any reader through
 * current(). It starts from a built-in default until accept replaces it.
 */
package cyvora.client;

import cyvora.control.BodyguardFormation;
import cyvora.control.BodyguardMode;
import cyvora.control.BodyguardParticleColor;
import cyvora.control.BodyguardRange;
import cyvora.control.BodyguardStatusSnapshot;
import cyvora.control.BodyguardTargetPriority;

public final class ClientBodyguardStatus {
    /**
     * These defaults are shown before any snapshot arrives, and their order must match the
     * snapshot constructor's parameters.
     */
    private static BodyguardStatusSnapshot current = new BodyguardStatusSnapshot(
            BodyguardMode.NORMAL, false, BodyguardFormation.SIDES, BodyguardRange.NORMAL,
            false, BodyguardTargetPriority.CLOSEST, false, "Not set", false, false, 0,
            "smiling_evil", "Verity Bodyguard 1", "Verity Bodyguard 2", BodyguardParticleColor.RED,
            false, "None", false, false, "Owner", "Owner", 2, 0,
            0.0F, 0.0F, "None", 0.0F, 0.0F, "None"
    );

    private ClientBodyguardStatus() {
    }

    public static void accept(BodyguardStatusSnapshot snapshot) {
        // The whole snapshot is replaced by reference, and no fields are merged.
        current = snapshot;
    }

    public static BodyguardStatusSnapshot current() {
        return current;
    }
}
