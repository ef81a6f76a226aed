// Stand-in for the Verity mod's ModEvents: setting Verity's karma and telling the client.
package varmite.verity.event;

import net.minecraft.server.level.ServerLevel;

import varmite.verity.network.ClientKarmaData;

public final class ModEvents {
    private ModEvents() {
    }

    /** Stores the karma in the level's WorldSpawnData and syncs it to the (one, local) client. */
    public static void setAndSyncKarma(ServerLevel level, float karma) {
        WorldSpawnData data = WorldSpawnData.get(level);
        data.verityKarma = karma;
        data.m_77762_();
        ClientKarmaData.setPlayerKarma(Math.round(karma));
    }
}
