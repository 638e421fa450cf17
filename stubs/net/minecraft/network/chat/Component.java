/* Stand-in for Minecraft's Component (1.21.1): literal or translatable text; translations come from every
   assets/<ns>/lang/en_us.json in the class-path directories. */
package net.minecraft.network.chat;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

import com.google.gson.Gson;

public interface Component {
    String getString();

    static Component literal(String text) { return () -> text; }

    /**
     * Arguments go through String.format: a Component argument prints its toString, not its text,
     * and a bad pattern throws; the game handles both.
     */
    static Component translatable(String key, Object... args) { return () -> String.format(Lang.EN_US.getOrDefault(key, key), args); }

    /** The translations, read once. */
    final class Lang {
        static final Map<String, String> EN_US = new HashMap<>();

        static {
            for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
                File[] namespaces = new File(entry, "assets").listFiles();
                for (File ns : namespaces == null ? new File[0] : namespaces) {
                    File lang = new File(ns, "lang/en_us.json");
                    if (!lang.isFile()) continue;
                    try (Reader in = Files.newBufferedReader(lang.toPath())) {
                        @SuppressWarnings("unchecked") Map<String, String> map = new Gson().fromJson(in, Map.class);
                        EN_US.putAll(map);
                    } catch (Exception e) {
                        throw new IllegalStateException("Cannot read " + lang, e);
                    }
                }
            }
        }

        private Lang() {}
    }
}
