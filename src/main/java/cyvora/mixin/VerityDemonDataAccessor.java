/*
 * Mixin accessor that exposes four static data keys of VerityDemonEntity through static getters
 * other code can call. Mixin replaces each body with a read of the named field when it applies, so
 * the AssertionError is only reached if it did not apply. remap = false makes the field names be
 * looked up exactly as written.
 */
package cyvora.mixin;

import net.minecraft.network.syncher.EntityDataAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

import varmite.verity.entity.demon.VerityDemonEntity;

@Mixin(value = VerityDemonEntity.class, remap = false)
public interface VerityDemonDataAccessor {
    @Accessor("IS_CLIMBING")
    static EntityDataAccessor<Boolean> verityUnlimitedItems$isClimbing() {
        throw new AssertionError();
    }

    @Accessor("IS_EATING")
    static EntityDataAccessor<Boolean> verityUnlimitedItems$isEating() {
        throw new AssertionError();
    }

    @Accessor("IS_GRABBING")
    static EntityDataAccessor<Boolean> verityUnlimitedItems$isGrabbing() {
        throw new AssertionError();
    }

    @Accessor("GRABBED_ENTITY_ID")
    static EntityDataAccessor<Integer> verityUnlimitedItems$grabbedEntityId() {
        throw new AssertionError();
    }
}
