// Stand-in for the Verity mod's BoxEntity.
package varmite.verity.entity.veritybox;

public class BoxEntity {
}
