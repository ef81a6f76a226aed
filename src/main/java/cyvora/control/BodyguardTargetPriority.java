/*
 * Target-priority choices for bodyguards, each with a display name, cycled by next().
 */
package cyvora.control;

public enum BodyguardTargetPriority {
    CLOSEST("Closest"),
    STRONGEST("Strongest"),
    MONSTERS("Monsters"),
    PLAYERS("Players");

    private final String displayName;

    BodyguardTargetPriority(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() {
        return displayName;
    }

    /**
     * PLAYERS has ordinal 3 and wraps to CLOSEST, since (3 + 1) % 4 = 0.
     */
    public BodyguardTargetPriority next() {
        BodyguardTargetPriority[] values = values();
        return values[(ordinal() + 1) % values.length];
    }
}
