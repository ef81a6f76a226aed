// Stand-in for the Verity mod's client copy of Verity's karma.
package varmite.verity.network;

public final class ClientKarmaData {
    private static int playerKarma = 10;

    private ClientKarmaData() {
    }

    public static int getPlayerKarma() {
        return playerKarma;
    }

    public static void setPlayerKarma(int karma) {
        playerKarma = karma;
    }
}
