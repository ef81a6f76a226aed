// Stand-in for the Verity mod's SphereRenderHelper.
package varmite.verity.entity.utils;

public class SphereRenderHelper {
}
