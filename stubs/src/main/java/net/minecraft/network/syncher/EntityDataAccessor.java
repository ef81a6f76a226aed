// Stand-in for Minecraft's synched-data key: an id within its entity class.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id) {
}
