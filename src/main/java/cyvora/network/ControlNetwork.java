/*
 * Sets up one Forge SimpleChannel for the mod's panel traffic, plus helpers that send a packet to
 * one player or to every online player. The version check also lets peers without the channel
 * connect. Because of that, every send first asks hasRemote whether the client actually registered
 * the channel. register binds each packet class to a fixed numeric index and its encode, decode
 * and handle methods.
 */
package cyvora.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ControlNetwork {
    /**
     * Both sides compare this string during the handshake; a modded peer reporting any other value
     * fails acceptVersion.
     */
    public static final String PROTOCOL_VERSION = "37";
    /**
     * The same predicate is passed for both the client-side and server-side acceptance checks, so
     * either side applies identical rules.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("sunny_op_panel", "control"),
            () -> PROTOCOL_VERSION,
            ControlNetwork::acceptVersion,
            ControlNetwork::acceptVersion);

    /**
     * Not instantiable; everything here is static.
     */
    private ControlNetwork() {
    }

    // Also accepts peers that do not have this channel at all.
    private static boolean acceptVersion(String remoteVersion) {
        // Any other value, such as a different number string, returns false and the version check
        // fails.
        return PROTOCOL_VERSION.equals(remoteVersion)
                || NetworkRegistry.ABSENT.equals(remoteVersion)
                || NetworkRegistry.ACCEPTVANILLA.equals(remoteVersion);
    }

    /**
     * Each link from player to connection is null-checked before isRemotePresent is called on
     * player.f_8906_.f_9742_. A false result means the peer never registered this channel, which
     * acceptVersion allows.
     */
    public static boolean hasRemote(ServerPlayer player) {
        return player != null
                && player.f_8906_ != null
                && player.f_8906_.f_9742_.channel() != null
                && CHANNEL.isRemotePresent(player.f_8906_.f_9742_);
    }

    public static void sendToPlayer(ServerPlayer player, Object packet) {
        // Drops the packet without any message when hasRemote is false, including for a null
        // player.
        if (hasRemote(player)) CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }

    /**
     * A null server returns without sending anything.
     */
    public static void sendToAll(MinecraftServer server, Object packet) {
        if (server == null) return;
        // Each player goes through sendToPlayer, so in a mixed lobby only clients that have the
        // channel receive the packet.
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            sendToPlayer(player, packet);
        }
    }

    /**
     * The index is the discriminator that identifies each packet on the wire. Both sides must map
     * the same class to the same index, so renumbering an existing entry breaks decoding between
     * sides that disagree.
     */
    public static void register() {
        CHANNEL.registerMessage(0, VerityControlPacket.class, VerityControlPacket::encode, VerityControlPacket::decode, VerityControlPacket::handle);
        CHANNEL.registerMessage(1, BodyguardStatusRequestPacket.class, BodyguardStatusRequestPacket::encode, BodyguardStatusRequestPacket::decode, BodyguardStatusRequestPacket::handle);
        CHANNEL.registerMessage(2, BodyguardStatusPacket.class, BodyguardStatusPacket::encode, BodyguardStatusPacket::decode, BodyguardStatusPacket::handle);
        CHANNEL.registerMessage(3, BodyguardRenamePacket.class, BodyguardRenamePacket::encode, BodyguardRenamePacket::decode, BodyguardRenamePacket::handle);
        CHANNEL.registerMessage(4, SquadPlayerActionPacket.class, SquadPlayerActionPacket::encode, SquadPlayerActionPacket::decode, SquadPlayerActionPacket::handle);
        CHANNEL.registerMessage(5, MorphPlayerActionPacket.class, MorphPlayerActionPacket::encode, MorphPlayerActionPacket::decode, MorphPlayerActionPacket::handle);
        CHANNEL.registerMessage(6, MorphAbilityPacket.class, MorphAbilityPacket::encode, MorphAbilityPacket::decode, MorphAbilityPacket::handle);
        CHANNEL.registerMessage(7, MorphStatePacket.class, MorphStatePacket::encode, MorphStatePacket::decode, MorphStatePacket::handle);
        CHANNEL.registerMessage(8, MorphClimbInputPacket.class, MorphClimbInputPacket::encode, MorphClimbInputPacket::decode, MorphClimbInputPacket::handle);
        CHANNEL.registerMessage(9, VerityUtilityPacket.class, VerityUtilityPacket::encode, VerityUtilityPacket::decode, VerityUtilityPacket::handle);
        CHANNEL.registerMessage(10, AscensionStartPacket.class, AscensionStartPacket::encode, AscensionStartPacket::decode, AscensionStartPacket::handle);
        CHANNEL.registerMessage(11, AscensionStatePacket.class, AscensionStatePacket::encode, AscensionStatePacket::decode, AscensionStatePacket::handle);
        CHANNEL.registerMessage(12, AscensionAbilityPacket.class, AscensionAbilityPacket::encode, AscensionAbilityPacket::decode, AscensionAbilityPacket::handle);
        CHANNEL.registerMessage(13, CooldownSettingsRequestPacket.class, CooldownSettingsRequestPacket::encode, CooldownSettingsRequestPacket::decode, CooldownSettingsRequestPacket::handle);
        CHANNEL.registerMessage(14, CooldownSettingsPacket.class, CooldownSettingsPacket::encode, CooldownSettingsPacket::decode, CooldownSettingsPacket::handle);
        CHANNEL.registerMessage(15, CooldownConfigPacket.class, CooldownConfigPacket::encode, CooldownConfigPacket::decode, CooldownConfigPacket::handle);
        CHANNEL.registerMessage(16, PanelSettingsPacket.class, PanelSettingsPacket::encode, PanelSettingsPacket::decode, PanelSettingsPacket::handle);
        CHANNEL.registerMessage(17, AdminItemSpawnPacket.class, AdminItemSpawnPacket::encode, AdminItemSpawnPacket::decode, AdminItemSpawnPacket::handle);
        CHANNEL.registerMessage(18, AdminItemHistoryPacket.class, AdminItemHistoryPacket::encode, AdminItemHistoryPacket::decode, AdminItemHistoryPacket::handle);
        CHANNEL.registerMessage(19, SurvivalUnlockStatePacket.class, SurvivalUnlockStatePacket::encode, SurvivalUnlockStatePacket::decode, SurvivalUnlockStatePacket::handle);
        CHANNEL.registerMessage(20, SurvivalUnlockRequestPacket.class, SurvivalUnlockRequestPacket::encode, SurvivalUnlockRequestPacket::decode, SurvivalUnlockRequestPacket::handle);
        CHANNEL.registerMessage(21, ItemXpConfigPacket.class, ItemXpConfigPacket::encode, ItemXpConfigPacket::decode, ItemXpConfigPacket::handle);
        CHANNEL.registerMessage(22, StoryLinePacket.class, StoryLinePacket::encode, StoryLinePacket::decode, StoryLinePacket::handle);
        CHANNEL.registerMessage(23, SunnyWorldPacket.class, SunnyWorldPacket::encode, SunnyWorldPacket::decode, SunnyWorldPacket::handle);
        CHANNEL.registerMessage(24, WorldEditorPacket.class, WorldEditorPacket::encode, WorldEditorPacket::decode, WorldEditorPacket::handle);
        // Indices run contiguously from 0 to 25, so the next packet added would take 26.
        CHANNEL.registerMessage(25, WorldEditorStatePacket.class, WorldEditorStatePacket::encode, WorldEditorStatePacket::decode, WorldEditorStatePacket::handle);
    }
}
