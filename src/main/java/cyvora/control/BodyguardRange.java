/*
 * Fixed set of bodyguard ranges, each pairing a label with a distance in blocks; next() steps
 * through them in declaration order and wraps from INFINITE back to SHORT.
 */
package cyvora.control;

public enum BodyguardRange {
    SHORT("Short", 10.0),
    NORMAL("Normal", 20.0),
    LONG("Long", 32.0),
    INFINITE("INF", Double.POSITIVE_INFINITY);

    private final String displayName;
    private final double blocks;

    BodyguardRange(String displayName, double blocks) {
        this.displayName = displayName;
        this.blocks = blocks;
    }

    public String displayName() {
        return displayName;
    }

    public double blocks() {
        return blocks;
    }

    public boolean isInfinite() {
        return this == INFINITE;
    }

    public String description() {
        // INFINITE needs its own text because casting positive infinity to int gives
        // Integer.MAX_VALUE; LONG gives "Long (32 blocks)".
        return isInfinite()
                ? "INF (Infinite)"
                : displayName + " (" + (int) blocks + " blocks)";
    }

    public BodyguardRange next() {
        BodyguardRange[] values = values();
        return values[(ordinal() + 1) % values.length];
    }
}
