/*
 * Keeps a client-side Verity color name, saved as the verityColor property in a properties file,
 * and recolors ABGR pixels toward that color. init or set records the file and the chosen name.
 * cycle moves to the next name and saves it through set. currentRgb maps the name to RGB, and
 * DEFAULT gives 0.
 */
package cyvora.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public final class VerityTint {
    /**
     * The list order sets the cycle sequence, and DEFAULT is the one name missing from COLORS.
     */
    private static final List<String> NAMES = List.of(
            "DEFAULT", "RED", "ORANGE", "GREEN", "CYAN", "BLUE", "PURPLE", "WHITE");
    private static final Map<String, Integer> COLORS = Map.of(
            "RED", 0xFF3535, "ORANGE", 0xFF9A24, "GREEN", 0x55E873, "CYAN", 0x35DFFF,
            "BLUE", 0x6384FF, "PURPLE", 0xBE72FF, "WHITE", 0xFFFFFF);
    /**
     * Volatile, so a write by set or init is visible to other threads calling current or
     * currentRgb.
     */
    private static volatile String selected = "DEFAULT";
    /**
     * Null until init or set runs, and while it is null cycle returns the current name without
     * saving.
     */
    private static Path configFile;

    private VerityTint() {
    }

    /*
     * Source image colors are ABGR. Bright, saturated pixels whose red and
     * green clearly exceed blue are recolored to the target color at the same
     * brightness; all other pixels are kept.
     */
    public static int recolorAbgr(int source, int targetRgb) {
        int alpha = source & 0xFF000000;
        int red = source & 0xFF;
        int green = source >>> 8 & 0xFF;
        int blue = source >>> 16 & 0xFF;
        int peak = Math.max(red, Math.max(green, blue));
        int floor = Math.min(red, Math.min(green, blue));
        // For red 200, green 150 and blue 40, peak is 200, spread is 160, and both red and green
        // reach 48 (blue times 1.20), so the pixel is recolored. With RED 0xFF3535 that gives red
        // 200, green 41 and blue 41.
        if (peak < 32 || peak - floor < 35 || red < blue * 1.20
                || green < blue * 1.20) {
            return source;
        }
        int nextRed = (targetRgb >>> 16 & 0xFF) * peak / 255;
        int nextGreen = (targetRgb >>> 8 & 0xFF) * peak / 255;
        int nextBlue = (targetRgb & 0xFF) * peak / 255;
        // Packs the channels back in ABGR order and keeps the source alpha.
        return alpha | nextBlue << 16 | nextGreen << 8 | nextRed;
    }

    public static String load(Path file) throws IOException {
        if (!Files.exists(file)) {
            return "DEFAULT";
        }
        Properties properties = new Properties();
        try (InputStream input = Files.newInputStream(file)) {
            properties.load(input);
        }
        return normalize(properties.getProperty("verityColor"));
    }

    public static void set(Path file, String value) throws IOException {
        String color = normalize(value);
        Path parent = file.getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }
        Properties properties = new Properties();
        properties.setProperty("verityColor", color);
        try (OutputStream output = Files.newOutputStream(file)) {
            properties.store(output, "Sunny client-only Verity appearance");
        }
        // Recording the file here lets cycle work after set even without init.
        configFile = file;
        selected = color;
    }

    public static void init(Path file) throws IOException {
        configFile = file;
        selected = load(file);
    }

    public static String current() {
        return selected;
    }

    public static int currentRgb() {
        return COLORS.getOrDefault(selected, 0);
    }

    public static String cycle() throws IOException {
        if (configFile == null) {
            return selected;
        }
        // WHITE at index 7 wraps to (7+1)%8 = 0, which is DEFAULT.
        int index = (NAMES.indexOf(selected) + 1) % NAMES.size();
        set(configFile, NAMES.get(index));
        return selected;
    }

    private static String normalize(String value) {
        String color = value == null ? "DEFAULT"
                : value.trim().toUpperCase(Locale.ROOT);
        // " red " becomes RED, while null or unknown names become DEFAULT.
        return NAMES.contains(color) ? color : "DEFAULT";
    }
}
