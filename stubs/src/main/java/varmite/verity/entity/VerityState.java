// Stand-in for the Verity mod's shared state: how long Verity has been left alone.
package varmite.verity.entity;

public final class VerityState {
    /** Ticks of loneliness. */
    public static int lonelinessTimer;

    private VerityState() {
    }
}
