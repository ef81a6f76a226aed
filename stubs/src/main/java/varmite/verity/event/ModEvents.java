// Stand-in for the Verity mod's ModEvents.
package varmite.verity.event;

public class ModEvents {
}
