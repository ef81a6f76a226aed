/*
 * Keeps per-player cooldown lengths in ticks for each CooldownAbility as int entries in the
 * player's persistent data, keyed by a fixed prefix plus the enum constant name. Reads fall back
 * to the ability's default and clamp to 0..MAX_TICKS; reset removes a group's entries. A Clone
 * handler carries entries over to the replacement player.
 */
package cyvora.control;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "sunny_op_panel")
public final class CooldownSettings
{
    /**
     * Upper bound applied by clamp; 6000 ticks is 300 seconds at 20 ticks per second.
     */
    public static final int MAX_TICKS = 6_000;
    private static final String SETTING_PREFIX = "VerityOpCooldownSetting";

    private CooldownSettings() { }

    public static int ticks(ServerPlayer player, CooldownAbility ability)
    {
        final CompoundTag data = player.getPersistentData();
        final String key = key(ability);
        if(!data.m_128425_(key, Tag.TAG_INT))
            return ability.defaultTicks();
        return clamp(data.m_128451_(key));
    }

    public static void adjust(ServerPlayer player, CooldownAbility ability, int deltaTicks)
    {
        // Starts from the effective value, so an unset ability begins at its default; 5990 + 100
        // clamps to 6000, and going below zero stops at 0.
        final int value = clamp(ticks(player, ability) + deltaTicks);
        player.getPersistentData().m_128405_(key(ability), value);
    }

    public static void reset(ServerPlayer player, CooldownGroup group)
    {
        final CompoundTag data = player.getPersistentData();
        for(CooldownAbility ability : CooldownAbility.values())
            if(ability.group() == group)
                data.m_128473_(key(ability));
    }

    /**
     * Index i holds the value for CooldownAbility.values()[i], so callers must read it in enum
     * order.
     */
    public static int[] snapshot(ServerPlayer player)
    {
        final CooldownAbility[] abilities = CooldownAbility.values();
        final int[] values = new int[abilities.length];
        for(int i = 0; i < abilities.length; i++)
            values[i] = ticks(player, abilities[i]);
        return values;
    }

    @SubscribeEvent
    public static void copyAfterRespawn(PlayerEvent.Clone event)
    {
        if(!(event.getOriginal() instanceof ServerPlayer original)
                || !(event.getEntity() instanceof ServerPlayer replacement))
            return;

        final CompoundTag oldData = original.getPersistentData();
        final CompoundTag newData = replacement.getPersistentData();
        // Only entries present on the original are written, so unset abilities keep their
        // defaults.
        for(CooldownAbility ability : CooldownAbility.values())
        {
            final String key = key(ability);
            if(oldData.m_128425_(key, Tag.TAG_INT))
                newData.m_128405_(key, clamp(oldData.m_128451_(key)));
        }
    }

    private static int clamp(int ticks)
    {
        return Math.max(0, Math.min(MAX_TICKS, ticks));
    }

    private static String key(CooldownAbility ability)
    {
        // Built from the constant's name, so renaming a constant leaves earlier saved values
        // unread.
        return SETTING_PREFIX + ability.name();
    }
}
