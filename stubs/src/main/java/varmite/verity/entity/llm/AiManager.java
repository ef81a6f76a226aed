// Stand-in for the Verity mod's AiManager.
package varmite.verity.entity.llm;

public class AiManager {
}
