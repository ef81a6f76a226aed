/*
 * Holds the client's mod item cost, which is 15 by default.
 */
package cyvora.client;

public final class ClientItemXpConfig {
    private static int modItemCost = 15;

    private ClientItemXpConfig() {
    }

    public static void accept(int newModItemCost) {
        // The value is clamped to 0 through 300, so 450 becomes 300.
        modItemCost = Math.max(0, Math.min(300, newModItemCost));
    }

    public static int modItemCost() {
        return modItemCost;
    }
}
