// Stand-in for Forge's registry object: a registered value, looked up when asked for.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private final Supplier<? extends T> value;
    private T cached;

    public RegistryObject(ResourceLocation id, Supplier<? extends T> value) {
        this.id = id;
        this.value = value;
    }

    public ResourceLocation getId() {
        return id;
    }

    @Override
    public T get() {
        if (cached == null) cached = value.get();
        return cached;
    }
}
