/* Stand-in for NeoForge's ModList (21.1): the containers the launcher loaded. */
package net.neoforged.fml;

import java.util.List;
import java.util.Optional;

public final class ModList {
    private static List<ModContainer> mods = List.of();
    private static final ModList INSTANCE = new ModList();

    private ModList() {
    }

    /** Set by the launcher before any mod is constructed. */
    public static void of(List<ModContainer> loaded) { mods = List.copyOf(loaded); }
    public static ModList get() { return INSTANCE; }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return mods.stream().filter(mod -> mod.getModId().equals(modId)).findFirst();
    }
}
