/*
 * Keeps each player's survival unlocks as an int bitmask inside a compound in the player's
 * persistent data. A visible mask is derived from it on demand by adding bits granted through
 * permission and SunnyWorldTools allowances, and that visible mask is what gets sent to the
 * client. The methods that change the saved mask write it and then call sync. Forge event handlers
 * resync on login and respawn, and copy the saved compound onto the new player entity on clone so
 * unlocks survive death.
 */
package cyvora.survival;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import cyvora.control.SunnyWorldTools;
import cyvora.network.ControlNetwork;
import cyvora.network.SurvivalUnlockStatePacket;

@Mod.EventBusSubscriber(modid = "sunny_op_panel")
public final class SurvivalUnlocks {
    private static final String ROOT = "SunnyOpPanelSurvival";
    private static final String UNLOCK_MASK = "UnlockMask";

    private SurvivalUnlocks() {
    }

    /**
     * has tests the visible mask, while hasSaved tests only the stored bits. A player passing
     * m_20310_(2) therefore has every unlock for has, but hasSaved can still be false.
     */
    public static boolean has(ServerPlayer player, SurvivalUnlock unlock) {
        return (visibleMask(player) & unlock.bit()) != 0;
    }

    public static boolean hasSaved(ServerPlayer player, SurvivalUnlock unlock) {
        return (rawMask(player) & unlock.bit()) != 0;
    }

    /**
     * Returns false without writing or syncing when the bit is already stored. For example, stored
     * 0b0101 with bit 0b0010 writes 0b0111 and returns true.
     */
    public static boolean unlock(ServerPlayer player, SurvivalUnlock unlock) {
        int mask = rawMask(player);
        if ((mask & unlock.bit()) != 0) return false;
        root(player).m_128405_(UNLOCK_MASK, mask | unlock.bit());
        sync(player);
        return true;
    }

    public static void unlockAll(ServerPlayer player) {
        root(player).m_128405_(UNLOCK_MASK, SurvivalUnlock.ALL_MASK);
        sync(player);
    }

    public static void reset(ServerPlayer player) {
        root(player).m_128405_(UNLOCK_MASK, 0);
        sync(player);
    }

    /**
     * Going through root means even a plain read creates the empty compound in persistent data the
     * first time.
     */
    public static int rawMask(ServerPlayer player) {
        return root(player).m_128451_(UNLOCK_MASK);
    }

    /**
     * The added grants are never written back, so reset cannot take away access granted by
     * permission or allowance. For example, with stored 0 and only the "morph" allowance, the
     * result has just the PANEL and MORPH bits.
     */
    public static int visibleMask(ServerPlayer player) {
        int mask = rawMask(player);
        if (player.m_20310_(2)) {
            mask |= SurvivalUnlock.ALL_MASK;
        }
        if (SunnyWorldTools.isAllowed(player, "survival")) {
            mask |= SurvivalUnlock.PANEL.bit();
        }
        if (SunnyWorldTools.isAllowed(player, "morph")) {
            mask |= SurvivalUnlock.PANEL.bit() | SurvivalUnlock.MORPH.bit();
        }
        if (SunnyWorldTools.isAllowed(player, "cinematics")) {
            mask |= SurvivalUnlock.PANEL.bit() | SurvivalUnlock.CINEMATICS.bit();
        }
        if (SunnyWorldTools.isAllowed(player, "items")) {
            mask |= SurvivalUnlock.PANEL.bit() | SurvivalUnlock.ITEMS.bit();
        }
        return mask;
    }

    /**
     * Sends the visible mask rather than the stored one, so the client also sees granted unlocks.
     */
    public static void sync(ServerPlayer player) {
        ControlNetwork.sendToPlayer(player, new SurvivalUnlockStatePacket(visibleMask(player)));
    }

    /**
     * Returns true for a null unlock. Otherwise a failed check tells the player in yellow which
     * unlock is missing and which item to redeem.
     */
    public static boolean require(ServerPlayer player, SurvivalUnlock unlock) {
        if (unlock == null || has(player, unlock)) return true;
        player.m_213846_(Component.m_237113_(
                "Locked: " + unlock.displayName() + ". Redeem " + unlock.itemDisplayName() + " first."
        ).m_130940_(ChatFormatting.YELLOW));
        return false;
    }

    /**
     * Stores a fresh compound under ROOT when the m_128425_ check fails, then returns the entry
     * under ROOT for reads and writes.
     */
    private static CompoundTag root(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (!data.m_128425_(ROOT, 10)) {
            data.m_128365_(ROOT, new CompoundTag());
        }
        return data.m_128469_(ROOT);
    }

    @SubscribeEvent
    public static void syncOnLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) sync(player);
    }

    @SubscribeEvent
    public static void syncOnRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) sync(player);
    }

    /**
     * Does nothing when either entity is not a ServerPlayer or the original has no ROOT compound.
     * Otherwise it stores the original's ROOT compound, passed through m_6426_, on the
     * replacement.
     */
    @SubscribeEvent
    public static void keepUnlocksAfterDeath(PlayerEvent.Clone event) {
        if (!(event.getOriginal() instanceof ServerPlayer original) || !(event.getEntity() instanceof ServerPlayer replacement)) {
            return;
        }

        CompoundTag originalData = original.getPersistentData();
        if (originalData.m_128425_(ROOT, 10)) {
            replacement.getPersistentData().m_128365_(ROOT, originalData.m_128469_(ROOT).m_6426_());
        }
    }
}
