/*
 * Lists the ascension abilities, each with a display name and a cooldown counted in ticks.
 */
package cyvora.control;

public enum AscensionAbility {
    VOID_GAZE("Void Gaze", 60),
    TIME_STOP("Time Stop", 600),
    REALITY_BREAK("Reality Break", 160),
    MASS_DARKNESS("Mass Darkness", 300),
    VERITY_STORM("Verity Storm", 400),
    TELEPORT("Teleport", 40),
    ABSOLUTE_FUSION("Absolute Fusion", 1200);

    private final String displayName;
    /**
     * Tick counts vary widely; for example, ABSOLUTE_FUSION's 1200 is thirty times TELEPORT's 40.
     */
    private final int cooldownTicks;

    AscensionAbility(String displayName, int cooldownTicks) {
        this.displayName = displayName;
        this.cooldownTicks = cooldownTicks;
    }

    public String displayName() {
        return displayName;
    }

    public int cooldownTicks() {
        return cooldownTicks;
    }
}
