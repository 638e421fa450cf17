/* Stand-in for Jade's IServerDataProvider (1.21.1): fills the data the server sends for a looked-at target. */
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;

public interface IServerDataProvider<T> extends IJadeProvider {
    void appendServerData(CompoundTag data, T accessor);
}
