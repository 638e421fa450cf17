package net.brilevo.createhorsepower.platform;

import net.minecraft.resources.ResourceLocation;
import net.brilevo.createhorsepower.CHPConstants;

/** Small shared entry points: resource ids and the one deferred-detach store of the running game. */
public final class CHPApi {
    /** One store for all cranks, so a detach recorded by one crank is seen by every later release of that body. */
    private static final DeferredDetachStore DEFERRED_DETACHES = new DeferredDetachStore();

    private CHPApi() {
    }

    public static ResourceLocation id(String namespace, String path) {
        return ResourceLocation.fromNamespaceAndPath(namespace, path);
    }

    /** An id in this mod's namespace. */
    public static ResourceLocation modId(String path) {
        return id(CHPConstants.MODID, path);
    }

    public static DeferredDetachStore deferredDetaches() {
        return DEFERRED_DETACHES;
    }
}
