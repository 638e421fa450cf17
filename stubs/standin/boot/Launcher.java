/* Stand-in for NeoForge's launcher (FML loader): reads the mods' neoforge.mods.toml files, starts Mixin with their
   mixin configs and runs standin.host.Host through a loader that passes the project's classes through Mixin. */
package standin.boot;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Launcher {
    /** Package -> mod id of the stand-in mods: their classes exist only when -Dstandin.mods names the mod. */
    private static final Map<String, String> STANDIN_MODS = Map.of(
            "icy.betterhorses.", "icys-better-horses", "net.dshbwlto.createbionics.", "createbionics");
    private static final List<String> NAMED = List.of(System.getProperty("standin.mods", "").replace(" ", "").split(","));
    /** Mod id -> version, from the [[mods]] sections of every neoforge.mods.toml. */
    public static final Map<String, String> VERSIONS = new HashMap<>();
    /** Class-path directories: their classes (mods, host) are defined by the transforming loader. */
    public static final List<Path> DIRECTORIES = new ArrayList<>();

    private Launcher() {
    }

    /** The stand-in mod a class belongs to, or null. */
    public static String standinMod(String className) {
        for (Map.Entry<String, String> mod : STANDIN_MODS.entrySet()) {
            if (className.startsWith(mod.getKey())) return mod.getValue();
        }
        return null;
    }

    /** A class of a stand-in mod the run did not name does not exist for anyone. */
    public static boolean hidden(String className) {
        String mod = standinMod(className);
        return mod != null && !NAMED.contains(mod);
    }

    public static void main(String[] args) {
        // log4j-api without an implementation warns on first use; the bus logs through it.
        if (System.getProperty("log4j2.loggerContextFactory") == null)
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        int code;
        try {
            for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
                if (Files.isDirectory(Path.of(entry))) DIRECTORIES.add(Path.of(entry));
            }
            List<String> configs = readModFiles();
            MixinBootstrap.init();
            configs.forEach(Mixins::addConfiguration);
            // A custom launcher moves Mixin to its DEFAULT phase itself; the method is private.
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            ClassLoader loader = StandinMixinService.createLoader();
            Thread.currentThread().setContextClassLoader(loader);
            Class<?> host = Class.forName("standin.host.Host", true, loader);
            code = (Integer) host.getMethod("run", String.class).invoke(null, args[0]);
        } catch (Throwable failure) {
            // E.g. a mixin plugin refusing a present target: startup stops with its message.
            StringBuilder message = new StringBuilder("Startup failed");
            for (Throwable cause = failure; cause != null; cause = cause.getCause()) {
                String text = cause.getMessage();
                if (text != null && message.indexOf(text) < 0) message.append(": ").append(text);
            }
            System.out.println(message);
            code = 1;
        }
        System.exit(code);
    }

    /** Minimal line reading: modId and version in [[mods]], config in [[mixins]]; other sections are skipped. */
    private static List<String> readModFiles() throws Exception {
        List<String> configs = new ArrayList<>();
        for (URL file : Collections.list(Launcher.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(file.openStream()))) {
                String section = "", modId = null;
                for (String line; (line = in.readLine()) != null; ) {
                    line = line.strip();
                    String key = section + line.split("=")[0].strip();
                    if (line.startsWith("[")) section = line;
                    else if (key.equals("[[mods]]modId")) VERSIONS.put(modId = value(line), "0");
                    else if (key.equals("[[mods]]version")) VERSIONS.put(modId, value(line));
                    else if (key.equals("[[mixins]]config")) configs.add(value(line));
                }
            }
        }
        return configs;
    }

    private static String value(String line) {
        int start = line.indexOf('"');
        return line.substring(start + 1, line.indexOf('"', start + 1));
    }
}
