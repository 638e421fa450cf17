/* Stand-in for Jade's IWailaClientRegistration (1.21.1): tooltip providers, keyed by block class. */
package snownee.jade.api;

import net.minecraft.world.level.block.Block;

public interface IWailaClientRegistration {
    void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> type);
}
