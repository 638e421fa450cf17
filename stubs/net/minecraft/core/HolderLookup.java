/* Stand-in for Minecraft's HolderLookup (1.21.1): only the Provider handed to save/load calls; it carries nothing here. */
package net.minecraft.core;

public interface HolderLookup<T> {
    interface Provider {
    }
}
