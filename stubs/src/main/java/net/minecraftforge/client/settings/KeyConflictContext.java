// Stand-in for Forge's key conflict contexts: where a key mapping is active.
package net.minecraftforge.client.settings;

public enum KeyConflictContext {
    IN_GAME
}
