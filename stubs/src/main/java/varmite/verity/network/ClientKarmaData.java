// Stand-in for the Verity mod's ClientKarmaData.
package varmite.verity.network;

public class ClientKarmaData {
}
