// Stand-in for Mojang's CommandDispatcher.
package com.mojang.brigadier;

public class CommandDispatcher {
}
