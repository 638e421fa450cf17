/* Stand-in for NeoForge's ModContainer (21.1): one loaded mod with its own event bus, configs and extensions. */
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforgespi.language.IModInfo;

public class ModContainer {
    private final String modId;
    private final IModInfo info;
    /** As on NeoForge, only mod-bus events may be listened to here. */
    private final IEventBus eventBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
    private final Map<Class<?>, IExtensionPoint> extensions = new HashMap<>();
    private final List<IConfigSpec> configs = new ArrayList<>();

    public ModContainer(String modId, String version) {
        this.modId = modId;
        DefaultArtifactVersion parsed = new DefaultArtifactVersion(version);
        this.info = () -> parsed;
    }

    public String getModId() { return modId; }
    public IModInfo getModInfo() { return info; }
    public IEventBus getEventBus() { return eventBus; }

    /** Kept in memory only: there are no config files. */
    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        configs.add(spec);
    }

    /** The registered specs, which the config screen lists. */
    public List<IConfigSpec> getConfigs() { return configs; }

    public <T extends IExtensionPoint> void registerExtensionPoint(Class<? extends T> point, T extension) {
        extensions.put(point, extension);
    }

    @SuppressWarnings("unchecked")
    public <T extends IExtensionPoint> Optional<T> getCustomExtension(Class<? extends T> point) {
        return Optional.ofNullable((T) extensions.get(point));
    }
}
