// Stand-in for the Verity mod's ModNetwork.
package varmite.verity.network;

public class ModNetwork {
}
