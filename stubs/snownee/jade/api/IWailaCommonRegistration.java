/* Stand-in for Jade's IWailaCommonRegistration (1.21.1): server data providers, keyed by block entity class. */
package snownee.jade.api;

import net.minecraft.world.level.block.entity.BlockEntity;

public interface IWailaCommonRegistration {
    void registerBlockDataProvider(IServerDataProvider<BlockAccessor> provider, Class<? extends BlockEntity> type);
}
