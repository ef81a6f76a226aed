/*
 * Keeps three client-side visual toggles in static fields and loads them once from a properties
 * file in the config folder when the class initializes. Every setter rewrites the whole file. A
 * missing file, missing keys or read errors leave the defaults of true in place. Write errors are
 * ignored, so the in-memory value can differ from what is on disk.
 */
package cyvora.client;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.minecraft.client.Minecraft;

public final class ClientPanelSettings {
    private static final String FILE_NAME = "sunny-op-panel-settings.properties";

    private static boolean whiteAscensionParticles = true;
    private static boolean ascensionLightning = true;
    private static boolean fusedAura = true;

    static {
        // Running in the static initializer means Minecraft.m_91087_() is called the first time
        // this class is touched.
        load();
    }

    private ClientPanelSettings() {
    }

    public static boolean whiteAscensionParticles() {
        return whiteAscensionParticles;
    }

    public static boolean ascensionLightning() {
        return ascensionLightning;
    }

    public static boolean fusedAura() {
        return fusedAura;
    }

    public static void setWhiteAscensionParticles(boolean value) {
        whiteAscensionParticles = value;
        save();
    }

    public static void setAscensionLightning(boolean value) {
        ascensionLightning = value;
        save();
    }

    public static void setFusedAura(boolean value) {
        fusedAura = value;
        save();
    }

    private static void load() {
        try {
            Path path = configPath();
            if (!Files.exists(path)) {
                return;
            }

            Properties properties = new Properties();
            try (BufferedReader reader = Files.newBufferedReader(path)) {
                properties.load(reader);
            }

            // Boolean.parseBoolean accepts only "true", ignoring case, so a malformed value such
            // as "yes" turns the setting off rather than keeping the default.
            whiteAscensionParticles = Boolean.parseBoolean(properties.getProperty("whiteAscensionParticles", "true"));
            ascensionLightning = Boolean.parseBoolean(properties.getProperty("ascensionLightning", "true"));
            fusedAura = Boolean.parseBoolean(properties.getProperty("fusedAura", "true"));
        } catch (IOException ignored) {
        }
    }

    private static void save() {
        try {
            Path path = configPath();
            // Creating the config folder first lets the initial save succeed on a fresh install.
            Files.createDirectories(path.getParent());

            Properties properties = new Properties();
            properties.setProperty("whiteAscensionParticles", Boolean.toString(whiteAscensionParticles));
            properties.setProperty("ascensionLightning", Boolean.toString(ascensionLightning));
            properties.setProperty("fusedAura", Boolean.toString(fusedAura));

            // newBufferedWriter truncates an existing file, and each save writes all three keys,
            // so the file always reflects the current fields.
            try (BufferedWriter writer = Files.newBufferedWriter(path)) {
                properties.store(writer, "Sunny's OP Panel client settings");
            }
        } catch (IOException ignored) {
        }
    }

    private static Path configPath() {
        return Minecraft.m_91087_().f_91069_.toPath().resolve("config").resolve(FILE_NAME);
    }
}
