/* Stand-in for Jade's IJadeProvider (1.21.1): a provider is known by its id. */
package snownee.jade.api;

import net.minecraft.resources.ResourceLocation;

public interface IJadeProvider {
    ResourceLocation getUid();
}
