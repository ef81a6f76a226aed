// Stand-in for Mojang's RequiredArgumentBuilder.
package com.mojang.brigadier.builder;

public class RequiredArgumentBuilder {
}
