package net.brilevo.createhorsepower;

import net.createmod.ponder.foundation.PonderIndex;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.brilevo.createhorsepower.client.ponders.HorseCrankPonderPlugin;

/**
 * Client-only entry point: NeoForge constructs it with this mod's container and never loads it on
 * a dedicated server.
 */
@Mod(value = CHPConstants.MODID, dist = Dist.CLIENT)
@EventBusSubscriber(modid = CHPConstants.MODID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class CreateHorsePowerClient {
    public CreateHorsePowerClient(ModContainer container) {
        // Allows NeoForge to create a config screen for this mod's configs.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
    }

    @SubscribeEvent
    static void onClientSetup(FMLClientSetupEvent event) {
        // Ponder only knows the plugins handed to it; nothing else registers the crank's scenes and tags.
        PonderIndex.addPlugin(new HorseCrankPonderPlugin());
    }
}
