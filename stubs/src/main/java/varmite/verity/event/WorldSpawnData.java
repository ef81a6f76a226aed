// Stand-in for the Verity mod's per-level saved data: Verity's karma and the demon-spawn flags.
package varmite.verity.event;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class WorldSpawnData extends SavedData {
    private static final String NAME = "verity_world_spawn";

    /** Verity's karma, 0 (hostile) to 20 (friendly). */
    public float verityKarma = 10.0F;
    public boolean hasSpawnedDemon;
    public boolean hasSpawnedDemonAngered;
    public boolean hasProvokedSpawn;
    public boolean hasHostileDaySpawn;
    /** The demon currently hunting, if any. */
    public UUID activeDemon;

    public static WorldSpawnData get(ServerLevel level) {
        return level.m_8895_().m_164861_(WorldSpawnData::load, WorldSpawnData::new, NAME);
    }

    private static WorldSpawnData load(CompoundTag tag) {
        WorldSpawnData data = new WorldSpawnData();
        data.verityKarma = tag.m_128457_("VerityKarma");
        data.hasSpawnedDemon = tag.m_128471_("HasSpawnedDemon");
        data.hasSpawnedDemonAngered = tag.m_128471_("HasSpawnedDemonAngered");
        data.hasProvokedSpawn = tag.m_128471_("HasProvokedSpawn");
        data.hasHostileDaySpawn = tag.m_128471_("HasHostileDaySpawn");
        if (tag.m_128403_("ActiveDemon")) data.activeDemon = tag.m_128342_("ActiveDemon");
        return data;
    }

    /** save */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128350_("VerityKarma", verityKarma);
        tag.m_128379_("HasSpawnedDemon", hasSpawnedDemon);
        tag.m_128379_("HasSpawnedDemonAngered", hasSpawnedDemonAngered);
        tag.m_128379_("HasProvokedSpawn", hasProvokedSpawn);
        tag.m_128379_("HasHostileDaySpawn", hasHostileDaySpawn);
        if (activeDemon != null) tag.m_128362_("ActiveDemon", activeDemon);
        return tag;
    }
}
