// Stand-in for the Verity mod's ModEntities.
package varmite.verity.entity;

public class ModEntities {
}
