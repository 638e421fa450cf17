/*
 * Hooks the horse crank into Jade by registering one shared provider instance twice: as the
 * server-side data provider for the crank's tile entity, and as the client tooltip component for
 * its block.
 */
package net.brilevo.createhorsepower.compat.jade;

import net.brilevo.createhorsepower.blocks.horse_crank.HorseCrankBlock;
import net.brilevo.createhorsepower.blocks.horse_crank.HorseCrankTileEntity;

import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

@WailaPlugin
public class HorsePowerJadePlugin implements IWailaPlugin {
    @Override
    public void register(IWailaCommonRegistration registration) {
        // Common registration is keyed on the tile entity class, while the client registration
        // below is keyed on the block class.
        registration.registerBlockDataProvider(HorseCrankJadeProvider.INSTANCE, HorseCrankTileEntity.class);
    }

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        registration.registerBlockComponent(HorseCrankJadeProvider.INSTANCE, HorseCrankBlock.class);
    }
}
