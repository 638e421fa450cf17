/* Stand-in for Minecraft's ResourceKey (1.21.1): an id within a named registry (e.g. a dimension). */
package net.minecraft.resources;

import net.minecraft.core.Registry;

/**
 * Lacks a toString, so keys print as Object's default; the game's print as ResourceKey[registry /
 * location].
 */
public final class ResourceKey<T> {
    private final ResourceLocation registry, location;

    private ResourceKey(ResourceLocation registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new ResourceKey<>(registry.location, location);
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(ResourceLocation location) {
        return new ResourceKey<>(ResourceLocation.withDefaultNamespace("root"), location);
    }

    public ResourceLocation location() { return location; }

    @Override
    public boolean equals(Object o) { return o instanceof ResourceKey<?> k && k.registry.equals(registry) && k.location.equals(location); }

    @Override
    public int hashCode() { return registry.hashCode() * 31 + location.hashCode(); }
}
