// Stand-in for the Verity mod's PlayTtsPayload.
package varmite.verity.network;

public class PlayTtsPayload {
}
