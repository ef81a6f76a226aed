/*
 * Saves and restores up to three numbered presets per operator, kept under one compound in the
 * operator's persistent data with the keys Slot1 to Slot3. A preset bundles a snapshot of the
 * VerityControlData settings with BodyguardSystem preferences, plus who saved it and a time value.
 * Loading pushes the control settings back into VerityControlData and ControlRuntime and hands the
 * bodyguard data to BodyguardSystem. clear drops the whole compound and reports how many slots it
 * held. Slot numbers are clamped, never rejected.
 */
package cyvora.control;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class CustomPresetService {
    private static final String ROOT = "SunnyCustomPresetSlots";
    private static final String SLOT_PREFIX = "Slot";

    private static final int MIN_SLOT = 1;
    private static final int MAX_SLOT = 3;

    private CustomPresetService() {
    }

    public static void save(ServerPlayer operator, int rawSlot) {
        // Out-of-range slot numbers are clamped, so saving to slot 0 writes slot 1 and saving to
        // slot 9 writes slot 3.
        int slot = slot(rawSlot);

        CompoundTag playerData = operator.getPersistentData();

        // Reusing an existing root keeps the other slots intact; only the chosen slot key is
        // replaced, so saving twice to one slot overwrites it.
        CompoundTag root = playerData.m_128425_(ROOT, Tag.TAG_COMPOUND)
                ? playerData.m_128469_(ROOT)
                : new CompoundTag();

        CompoundTag preset = new CompoundTag();

        // SavedBy and SavedAt are written for reference only; load never reads them.
        preset.m_128359_(
                "SavedBy",
                operator.m_36316_().getName()
        );

        preset.m_128356_(
                "SavedAt",
                operator.f_8924_.m_129783_().m_46467_()
        );

        preset.m_128365_(
                "Control",
                saveControl(operator)
        );

        preset.m_128365_(
                "Bodyguards",
                BodyguardSystem.savePreferences(operator)
        );

        root.m_128365_(
                slotKey(slot),
                preset
        );

        // Writing the root back is what stores a newly created root when none existed yet.
        playerData.m_128365_(
                ROOT,
                root
        );

        operator.m_213846_(
                Component.m_237113_(
                        "Custom preset slot "
                                + slot
                                + " saved."
                ).m_130940_(ChatFormatting.GREEN)
        );
    }

    public static void load(ServerPlayer operator, int rawSlot) {
        int slot = slot(rawSlot);

        CompoundTag playerData = operator.getPersistentData();

        // A missing root or a missing slot reports the slot as empty and changes no settings.
        if (!playerData.m_128425_(ROOT, Tag.TAG_COMPOUND)) {
            missing(operator, slot);
            return;
        }

        CompoundTag root = playerData.m_128469_(ROOT);

        String key = slotKey(slot);

        if (!root.m_128425_(key, Tag.TAG_COMPOUND)) {
            missing(operator, slot);
            return;
        }

        CompoundTag preset = root.m_128469_(key);

        // The Control and Bodyguards sections are each applied only when present, and the loaded
        // message is sent even if both were skipped.
        if (preset.m_128425_("Control", Tag.TAG_COMPOUND)) {
            loadControl(
                    operator,
                    preset.m_128469_("Control")
            );
        }

        if (preset.m_128425_("Bodyguards", Tag.TAG_COMPOUND)) {
            BodyguardSystem.loadPreferences(
                    operator,
                    preset.m_128469_("Bodyguards")
            );
        }

        operator.m_213846_(
                Component.m_237113_(
                        "Custom preset slot "
                                + slot
                                + " loaded."
                ).m_130940_(ChatFormatting.AQUA)
        );
    }

    /**
     * Returns how many of slots 1 to 3 held a preset. The entire root compound is then removed,
     * including any keys under it besides those slots. Without a root it returns 0 and removes
     * nothing.
     */
    public static int clear(ServerPlayer operator) {
        CompoundTag playerData = operator.getPersistentData();

        if (!playerData.m_128425_(ROOT, Tag.TAG_COMPOUND)) {
            return 0;
        }

        int removed = 0;

        CompoundTag root = playerData.m_128469_(ROOT);

        for (
                int slot = MIN_SLOT;
                slot <= MAX_SLOT;
                slot++
        ) {
            if (root.m_128425_(slotKey(slot), 10)) {
                removed++;
            }
        }

        playerData.m_128473_(ROOT);

        return removed;
    }

    private static CompoundTag saveControl(
            ServerPlayer operator
    ) {
        VerityControlData data = VerityControlData.get(
                operator.m_284548_()
        );

        CompoundTag control = new CompoundTag();

        // Mode is stored by its enum constant name, so renaming a ControlMode constant makes
        // presets saved under the old name load as VANILLA.
        control.m_128359_(
                "Mode",
                data.mode().name()
        );

        control.m_128379_(
                "NoLimits",
                data.noLimits()
        );

        control.m_128379_(
                "Following",
                data.following()
        );

        control.m_128379_(
                "SilentSpeech",
                data.silentSpeech()
        );

        return control;
    }

    private static void loadControl(
            ServerPlayer operator,
            CompoundTag control
    ) {
        VerityControlData data = VerityControlData.get(
                operator.m_284548_()
        );

        // Mode falls back to VANILLA both when the key is missing and when the stored name matches
        // no constant.
        ControlMode mode = ControlMode.VANILLA;

        if (control.m_128425_("Mode", Tag.TAG_STRING)) {
            try {
                mode = ControlMode.valueOf(
                        control.m_128461_("Mode")
                );
            } catch (IllegalArgumentException ignored) {
                mode = ControlMode.VANILLA;
            }
        }

        // Each flag reads as false when absent, unlike the visual settings, which default to true.
        boolean noLimits =
                control.m_128425_("NoLimits", Tag.TAG_BYTE)
                        && control.m_128471_("NoLimits");

        boolean following =
                control.m_128425_("Following", Tag.TAG_BYTE)
                        && control.m_128471_("Following");

        boolean silentSpeech =
                control.m_128425_("SilentSpeech", Tag.TAG_BYTE)
                        && control.m_128471_("SilentSpeech");

        // Values go to VerityControlData first; then mode, noLimits and silentSpeech are mirrored
        // into ControlRuntime, while following is set only on the data object.
        data.setMode(mode);
        data.setNoLimits(noLimits);
        data.setFollowing(following);
        data.setSilentSpeech(silentSpeech);

        ControlRuntime.setMode(mode);
        ControlRuntime.setNoLimits(noLimits);
        ControlRuntime.setSilentSpeech(silentSpeech);
    }

    private static void missing(
            ServerPlayer operator,
            int slot
    ) {
        operator.m_213846_(
                Component.m_237113_(
                        "Custom preset slot "
                                + slot
                                + " is empty."
                ).m_130940_(ChatFormatting.YELLOW)
        );
    }

    /**
     * Clamps into the range 1 to 3: -4 gives 1, 2 stays 2, and 5 gives 3.
     */
    private static int slot(int rawSlot) {
        return Math.max(
                MIN_SLOT,
                Math.min(
                        MAX_SLOT,
                        rawSlot
                )
        );
    }

    /**
     * Produces Slot1, Slot2 or Slot3 for the clamped slot numbers.
     */
    private static String slotKey(int slot) {
        return SLOT_PREFIX + slot;
    }
}
