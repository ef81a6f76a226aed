/*
 * Keeps a world-saved XP cost for mod items, clamped to 0 through 300 and defaulting to 15, and
 * pushes it to clients as an ItemXpConfigPacket. get returns the shared stored instance, the
 * setters change it, and the two sync methods send the current value to one player or to every
 * player.
 */
package cyvora.control;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

import cyvora.network.ControlNetwork;
import cyvora.network.ItemXpConfigPacket;

public final class AdminItemXpConfig extends SavedData {
    /**
     * Key of the saved entry; changing it makes existing worlds start again from the default.
     */
    private static final String DATA_NAME = "sunny_op_panel_item_xp";
    private static final String MOD_ITEMS = "ModItems";

    private int modItemCost = 15;

    /**
     * Fetches the instance stored under DATA_NAME, reading it with load or creating a default one
     * through the constructor.
     */
    public static AdminItemXpConfig get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(
                AdminItemXpConfig::load,
                AdminItemXpConfig::new,
                DATA_NAME
        );
    }

    private static AdminItemXpConfig load(CompoundTag tag) {
        AdminItemXpConfig config = new AdminItemXpConfig();
        if (tag.m_128441_(MOD_ITEMS)) {
            // Stored values are clamped as well, e.g. a saved 500 reads as 300 and -4 as 0; a
            // missing key keeps 15.
            config.modItemCost = Math.max(0, Math.min(300, tag.m_128451_(MOD_ITEMS)));
        }
        return config;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128405_(MOD_ITEMS, modItemCost);
        return tag;
    }

    public int modItemCost() {
        return modItemCost;
    }

    public void setModItemCost(int value) {
        // Same clamp as load; no packet is sent here, so clients only see the change after sync or
        // syncAll.
        modItemCost = Math.max(0, Math.min(300, value));
        m_77762_();
    }

    public void reset() {
        modItemCost = 15;
        m_77762_();
    }

    public static void sync(ServerPlayer player) {
        ControlNetwork.sendToPlayer(player, new ItemXpConfigPacket(get(player.f_8924_).modItemCost()));
    }

    public static void syncAll(MinecraftServer server) {
        AdminItemXpConfig config = get(server);
        ControlNetwork.sendToAll(server, new ItemXpConfigPacket(config.modItemCost()));
    }
}
