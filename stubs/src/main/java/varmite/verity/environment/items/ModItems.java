// Stand-in for the Verity mod's ModItems.
package varmite.verity.environment.items;

public class ModItems {
}
