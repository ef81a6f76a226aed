// Stand-in for Minecraft's synched entity data: values keyed by their accessor's id.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

public class SynchedEntityData {
    private final Map<Integer, Object> values = new HashMap<>();

    /** set */
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) { values.put(key.id(), value); }
}
