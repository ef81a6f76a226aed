/*
 * Client copy of the per-ability cooldown lengths in ticks, indexed by CooldownAbility ordinal and
 * starting at each ability's default. Server syncs, local adjustments and group resets all clamp
 * values into 0..CooldownSettings.MAX_TICKS. Each change bumps a revision counter that callers can
 * compare to notice updates.
 */
package cyvora.client;

import java.util.Locale;

import cyvora.control.CooldownAbility;
import cyvora.control.CooldownGroup;
import cyvora.control.CooldownSettings;

public final class ClientCooldownSettings {
    private static final int[] VALUES = defaults();
    /**
     * Rises by one on every accept, adjust or reset, even when no value actually changed.
     */
    private static int revision;

    private ClientCooldownSettings() {
    }

    public static int ticks(CooldownAbility ability) {
        return VALUES[ability.ordinal()];
    }

    public static int revision() {
        return revision;
    }

    public static void accept(int[] values) {
        CooldownAbility[] abilities = CooldownAbility.values();
        for (int index = 0; index < abilities.length; index++) {
            // A shorter incoming array leaves the remaining abilities at their defaults. Extra
            // entries beyond the enum's length are ignored.
            VALUES[index] = index < values.length
                    ? clamp(values[index])
                    : abilities[index].defaultTicks();
        }
        revision++;
    }

    public static void adjust(CooldownAbility ability, int deltaTicks) {
        // Clamping means a delta of -100 on a value of 40 yields 0, not -60.
        VALUES[ability.ordinal()] = clamp(VALUES[ability.ordinal()] + deltaTicks);
        revision++;
    }

    public static void reset(CooldownGroup group) {
        for (CooldownAbility ability : CooldownAbility.values()) {
            if (ability.group() == group) {
                VALUES[ability.ordinal()] = ability.defaultTicks();
            }
        }
        revision++;
    }

    public static String formatted(CooldownAbility ability) {
        int ticks = ticks(ability);
        // Whole seconds print without a decimal: 40 gives "2s". Otherwise one decimal is used: 30
        // gives "1.5s". Locale.ROOT keeps the decimal point a dot.
        if (ticks % 20 == 0) {
            return (ticks / 20) + "s";
        }
        return String.format(Locale.ROOT, "%.1fs", ticks / 20.0F);
    }

    private static int[] defaults() {
        CooldownAbility[] abilities = CooldownAbility.values();
        int[] result = new int[abilities.length];
        for (int index = 0; index < abilities.length; index++) {
            result[index] = abilities[index].defaultTicks();
        }
        return result;
    }

    private static int clamp(int ticks) {
        return Math.max(0, Math.min(CooldownSettings.MAX_TICKS, ticks));
    }
}
