// Stand-in for the Verity mod's entity types: each creates its entity in a level.
package varmite.verity.entity;

import java.util.function.BiFunction;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.RegistryObject;

import varmite.verity.entity.demon.VerityDemonEntity;
import varmite.verity.entity.verity.VerityEntity;
import varmite.verity.entity.veritybox.BoxEntity;

public final class ModEntities {
    public static final RegistryObject<EntityType<VerityEntity>> VERITY_ENTITY = type("verity", VerityEntity::new);
    public static final RegistryObject<EntityType<VerityDemonEntity>> VERITY_DEMON_ENTITY = type("verity_demon", VerityDemonEntity::new);
    public static final RegistryObject<EntityType<BoxEntity>> BOX_ENTITY = type("verity_box", BoxEntity::new);

    private ModEntities() {
    }

    private static <T extends Entity> RegistryObject<EntityType<T>> type(String name, BiFunction<EntityType<T>, Level, T> factory) {
        ResourceLocation id = new ResourceLocation("verity", name);
        return new RegistryObject<>(id, () -> new EntityType<>(id, factory));
    }
}
