/*
 * Names the three bodyguard formations and lets callers cycle through them in declaration order.
 */
package cyvora.control;

public enum BodyguardFormation {
    SIDES("Sides"),
    BEHIND("Behind"),
    FRONT("Front");

    private final String displayName;

    BodyguardFormation(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() {
        return displayName;
    }

    /**
     * Wraps at the end: FRONT has ordinal 2, and (2 + 1) % 3 = 0 gives SIDES.
     */
    public BodyguardFormation next() {
        BodyguardFormation[] values = values();
        return values[(ordinal() + 1) % values.length];
    }
}
