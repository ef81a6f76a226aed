// Stand-in for the Verity mod's ModTriggers.
package varmite.verity.triggers;

public class ModTriggers {
}
