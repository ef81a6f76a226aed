// Stand-in for Minecraft's synched entity data: values keyed by their accessor's id.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

public class SynchedEntityData {
    private final Map<Integer, Object> values = new HashMap<>();

    /** define: the starting value */
    public <T> void m_135372_(EntityDataAccessor<T> key, T value) { values.put(key.id(), value); }

    /** get: the value, or null if never defined or set */
    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) { return (T) values.get(key.id()); }

    /** set */
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) { values.put(key.id(), value); }
}
