// Stand-in for the Verity mod's WorldSpawnData.
package varmite.verity.event;

public class WorldSpawnData {
}
