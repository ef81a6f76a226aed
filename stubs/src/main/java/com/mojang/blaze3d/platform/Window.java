// Stand-in for Mojang's Window.
package com.mojang.blaze3d.platform;

public class Window {
}
