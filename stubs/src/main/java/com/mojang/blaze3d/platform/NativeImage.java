// Stand-in for Mojang's native image: an ABGR pixel array read from a PNG.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    private NativeImage(int width, int height) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** read(stream) */
    public static NativeImage m_85058_(InputStream input) throws IOException {
        BufferedImage source = ImageIO.read(input);
        if (source == null) throw new IOException("Not an image");
        NativeImage image = new NativeImage(source.getWidth(), source.getHeight());
        for (int y = 0; y < image.height; y++) {
            for (int x = 0; x < image.width; x++) {
                int argb = source.getRGB(x, y);
                // ARGB to ABGR: swap red and blue.
                image.pixels[y * image.width + x] = (argb & 0xFF00FF00) | ((argb >> 16) & 0xFF) | ((argb & 0xFF) << 16);
            }
        }
        return image;
    }

    /** getWidth */
    public int m_84982_() { return width; }
    /** getHeight */
    public int m_85084_() { return height; }
    /** getPixelRGBA (ABGR order) */
    public int m_84985_(int x, int y) { return pixels[y * width + x]; }
    /** setPixelRGBA (ABGR order) */
    public void m_84988_(int x, int y, int abgr) { pixels[y * width + x] = abgr; }

    /**
     * close frees nothing here; the real NativeImage releases its native pixel memory.
     */
    @Override
    public void close() {
    }
}
