/*
 * Keeps the client's copy of a survival-unlock bitmask and answers per-unlock checks against it.
 * Each accept bumps a revision counter and refreshes an open VerityControlScreen.
 */
package cyvora.client;

import net.minecraft.client.Minecraft;

import cyvora.survival.SurvivalUnlock;

public final class ClientSurvivalUnlocks {
    private static int mask;
    private static int revision;

    private ClientSurvivalUnlocks() {}

    public static void accept(int newMask) {
        mask = newMask;
        revision++;
        if (Minecraft.m_91087_().f_91080_ instanceof VerityControlScreen screen) screen.refreshUnlocks();
    }
    public static boolean has(SurvivalUnlock unlock) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Players passing the level-2 permission check count as having every unlock, whatever the
        // mask holds.
        if (minecraft.f_91074_ != null && minecraft.f_91074_.m_20310_(2)) return true;
        return (mask & unlock.bit()) != 0;
    }
    public static int revision() { return revision; }
}
