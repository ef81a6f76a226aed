// Stand-in for Forge's registry: ids and values both ways; the game's own entries are added on first use.
package net.minecraftforge.registries;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final Supplier<Map<ResourceLocation, V>> builtIn;
    private final BiConsumer<V, ResourceLocation> onRegister;
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();
    private boolean builtInAdded;

    /**
     * builtIn: the vanilla entries, asked for on first use (so static initialisers do not loop);
     * onRegister: told each value a mod registers, with its id.
     */
    public ForgeRegistry(Supplier<Map<ResourceLocation, V>> builtIn, BiConsumer<V, ResourceLocation> onRegister) {
        this.builtIn = builtIn;
        this.onRegister = onRegister;
    }

    private synchronized Map<ResourceLocation, V> entries() {
        if (!builtInAdded) {
            builtInAdded = true;
            builtIn.get().forEach(this::put);
        }
        return byId;
    }

    private void put(ResourceLocation id, V value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id);
        byId.put(id, value);
        byValue.put(value, id);
    }

    @Override
    public V getValue(ResourceLocation id) {
        return entries().get(id);
    }

    @Override
    public synchronized ResourceLocation getKey(V value) {
        entries();
        return byValue.get(value);
    }

    @Override
    public Set<ResourceLocation> getKeys() {
        return Collections.unmodifiableSet(entries().keySet());
    }

    @Override
    public synchronized void register(ResourceLocation id, V value) {
        entries();
        put(id, value);
        onRegister.accept(value, id);
    }
}
