// Stand-in for Forge's mod loader: constructs an @Mod class and registers its @Mod.EventBusSubscriber classes.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

public final class ModLoader {
    private static final Map<String, IEventBus> MOD_BUSES = new HashMap<>();

    private ModLoader() {
    }

    /**
     * Loads one mod: constructs modClass with a new mod event bus, then registers every class in
     * modClass's package (and below) annotated @Mod.EventBusSubscriber for this mod and this side
     * on the MOD bus or on MinecraftForge.EVENT_BUS, as its bus says. Returns the mod event bus.
     * A JVM loads a mod once: loading it again returns the same bus and does nothing else.
     */
    public static synchronized IEventBus load(Class<?> modClass) {
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null) throw new IllegalArgumentException(modClass + " is not annotated @Mod");
        if (MOD_BUSES.containsKey(mod.value())) return MOD_BUSES.get(mod.value());
        IEventBus modBus = new EventBus();
        FMLJavaModLoadingContext.setCurrent(modBus);
        try {
            modClass.getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Mod " + mod.value() + " failed to construct", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Mod " + mod.value() + " cannot be constructed", e);
        } finally {
            FMLJavaModLoadingContext.setCurrent(null);
        }
        MOD_BUSES.put(mod.value(), modBus);
        ModList.get().add(mod.value());
        for (Class<?> type : classesInPackageOf(modClass)) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber == null) continue;
            if (!subscriber.modid().isEmpty() && !subscriber.modid().equals(mod.value())) continue;
            if (!Arrays.asList(subscriber.value()).contains(FMLEnvironment.dist)) continue;
            (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
        }
        return modBus;
    }

    /** The classes in the folder modClass came from, under modClass's package, loaded uninitialized. */
    private static List<Class<?>> classesInPackageOf(Class<?> modClass) {
        String packagePath = modClass.getPackageName().replace('.', '/');
        List<String> names = new ArrayList<>();
        try {
            Path root = Path.of(modClass.getProtectionDomain().getCodeSource().getLocation().toURI());
            Path dir = root.resolve(packagePath);
            try (Stream<Path> files = Files.walk(dir)) {
                files.filter(file -> file.toString().endsWith(".class"))
                        .forEach(file -> names.add(root.relativize(file).toString().replace('\\', '/')));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        names.sort(null);
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            String className = name.substring(0, name.length() - ".class".length()).replace('/', '.');
            try {
                classes.add(Class.forName(className, false, modClass.getClassLoader()));
            } catch (ClassNotFoundException | LinkageError e) {
                // A class that cannot be loaded here (e.g. one naming an absent type) subscribes to nothing.
            }
        }
        return classes;
    }
}
