// Stand-in for Forge's registry interface: values looked up by id, ids by value.
package net.minecraftforge.registries;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    /** The value under id, or null. */
    V getValue(ResourceLocation id);

    /** The id of value, or null. */
    ResourceLocation getKey(V value);

    Set<ResourceLocation> getKeys();

    /** Adds a value under id (done by DeferredRegister). */
    void register(ResourceLocation id, V value);
}
