// Stand-in for Forge's NetworkRegistry: creates named message channels.
package net.minecraftforge.network;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public final class NetworkRegistry {
    /** The version a peer reports when it lacks the channel. */
    public static final String ABSENT = "ABSENT";
    /** The version a vanilla peer reports. */
    public static final String ACCEPTVANILLA = "ALLOWVANILLA";

    private NetworkRegistry() {
    }

    /** Both sides here run this same mod, so the versions always match: the predicates are not consulted. */
    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
            Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        // Protocol version also unused; Forge compares it at login.
        return new SimpleChannel(name);
    }
}
