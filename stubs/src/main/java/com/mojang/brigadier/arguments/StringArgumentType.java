// Stand-in for Mojang's StringArgumentType.
package com.mojang.brigadier.arguments;

public class StringArgumentType {
}
