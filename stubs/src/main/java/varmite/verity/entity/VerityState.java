// Stand-in for the Verity mod's VerityState.
package varmite.verity.entity;

public class VerityState {
}
