package net.neoforged.fml;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Stand-in for FML's mod loading. For each META-INF/neoforge.mods.toml on the class path it reads
 * the modIds, finds among the classes of the folder or jar that holds that file the class
 * annotated @Mod with that id and constructs it, and registers on the game bus each class
 * annotated @EventBusSubscriber with that id. A mod is loaded once per run.
 */
public final class ModLoader {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final Set<String> LOADED = new HashSet<>();

    private ModLoader() {}

    public static synchronized void loadMods() throws IOException, URISyntaxException, ReflectiveOperationException {
        ClassLoader loader = ModLoader.class.getClassLoader();
        for (URL toml : Collections.list(loader.getResources(MODS_TOML))) {
            List<Class<?>> classes = new ArrayList<>();
            for (String name : classNamesBeside(toml)) classes.add(Class.forName(name, false, loader));
            List<Config> mods = new TomlParser().parse(toml).get("mods");
            for (Config mod : mods) {
                String modId = mod.get("modId");
                if (!LOADED.contains(modId)) load(modId, classes);
            }
        }
    }

    private static void load(String modId, List<Class<?>> classes) throws ReflectiveOperationException {
        Class<?> modClass = classes.stream()
                .filter(c -> c.isAnnotationPresent(Mod.class) && c.getAnnotation(Mod.class).value().equals(modId))
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("No @Mod class found for modId '" + modId + "' declared in " + MODS_TOML));
        modClass.getDeclaredConstructor().newInstance();
        for (Class<?> c : classes) {
            EventBusSubscriber subscriber = c.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && subscriber.modid().equals(modId)) NeoForge.EVENT_BUS.register(c);
        }
        LOADED.add(modId);
    }

    /** The names of the classes in the folder or jar that holds the toml file. */
    private static List<String> classNamesBeside(URL toml) throws IOException, URISyntaxException {
        List<String> paths;
        String spec = toml.toString();
        if (spec.startsWith("jar:")) {
            try (JarFile jar = new JarFile(new File(new URI(spec.substring(4, spec.indexOf("!/")))))) {
                paths = jar.stream().map(ZipEntry::getName).toList();
            }
        } else {
            Path root = Path.of(toml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                paths = files.map(p -> root.relativize(p).toString().replace(File.separatorChar, '/')).toList();
            }
        }
        return paths.stream()
                .filter(p -> p.endsWith(".class") && !p.endsWith("module-info.class"))
                .map(p -> p.substring(0, p.length() - ".class".length()).replace('/', '.'))
                .toList();
    }
}
