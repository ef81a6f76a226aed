// Stand-in for the Verity mod's SphereEntityRenderer.
package varmite.verity.entity.utils;

public class SphereEntityRenderer {
}
