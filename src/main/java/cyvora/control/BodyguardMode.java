/*
 * Bodyguard behaviour modes, each carrying a display name and a one-line description, with next()
 * cycling through them in declaration order.
 */
package cyvora.control;

public enum BodyguardMode {
    PASSIVE("Passive", "No attacks; bodyguards are decorative companions."),
    NORMAL("Normal", "Attacks nearby mobs, but never players."),
    AGGRESSIVE("Aggressive", "Attacks nearby mobs and players."),
    DEFENSIVE("Defensive", "Attacks whoever hurts the owner or whoever the owner hits.");

    private final String displayName;
    private final String description;

    BodyguardMode(String displayName, String description) {
        this.displayName = displayName;
        this.description = description;
    }

    public String displayName() {
        return displayName;
    }

    public String description() {
        return description;
    }

    /**
     * DEFENSIVE has ordinal 3, so (3 + 1) % 4 = 0 returns PASSIVE; a new constant joins the cycle
     * with no change here.
     */
    public BodyguardMode next() {
        BodyguardMode[] modes = values();
        return modes[(ordinal() + 1) % modes.length];
    }
}
