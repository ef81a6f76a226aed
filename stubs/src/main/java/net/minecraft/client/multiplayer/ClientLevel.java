// Stand-in for Minecraft's client level: the client's view of the integrated server's level, sharing its entities.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(List<Entity> sharedEntities) {
        super(true, sharedEntities);
    }

    /** entitiesForRendering */
    public Iterable<Entity> m_104735_() {
        return new ArrayList<>(entities);
    }
}
