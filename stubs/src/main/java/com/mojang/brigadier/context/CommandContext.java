// Stand-in for Mojang's CommandContext.
package com.mojang.brigadier.context;

public class CommandContext {
}
