// Stand-in for the Verity mod's sound registrations.
package varmite.verity.environment.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.RegistryObject;

public final class ModSounds {
    public static final RegistryObject<SoundEvent> CHASE = sound("chase");
    public static final RegistryObject<SoundEvent> BOX_CLICK = sound("box_click");
    public static final RegistryObject<SoundEvent> BOX_OPEN = sound("box_open");
    public static final RegistryObject<SoundEvent> INTRODUCTION = sound("introduction");
    public static final RegistryObject<SoundEvent> JUMPSCARE = sound("jumpscare");

    private ModSounds() {
    }

    private static RegistryObject<SoundEvent> sound(String name) {
        ResourceLocation id = new ResourceLocation("verity", name);
        return new RegistryObject<>(id, () -> new SoundEvent(id));
    }
}
