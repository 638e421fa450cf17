package net.brilevo.createhorsepower;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.brilevo.createhorsepower.blocks.crank.WorkerAttachmentControl;
import net.brilevo.createhorsepower.blocks.crank.WorkerRecoveryQueue;
import net.brilevo.createhorsepower.compat.BionicsRestartProbe;
import net.brilevo.createhorsepower.compat.CreateBionicsPartInteractions;
import net.brilevo.createhorsepower.compat.IcyRestartProbe;
import net.brilevo.createhorsepower.config.Config;
import net.brilevo.createhorsepower.registry.BlockRegister;

/** Common entry point: registers the crank, the config and the game-side listeners. */
@Mod(CHPConstants.MODID)
public final class CreateHorsePower {
    public CreateHorsePower(IEventBus modBus, ModContainer container) {
        BlockRegister.register(modBus);
        container.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        // Event classes are given explicitly, so the bus need not infer them from method references.
        NeoForge.EVENT_BUS.addListener(PlayerInteractEvent.EntityInteract.class,
                CreateBionicsPartInteractions::onEntityInteract);
        NeoForge.EVENT_BUS.addListener(EntityJoinLevelEvent.class, WorkerAttachmentControl::onEntityJoin);
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, CreateHorsePower::onServerTick);
    }

    /** After the levels ticked: retry pending recoveries, then the restart probes (idle unless a phase is set). */
    private static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        WorkerRecoveryQueue.tick(server);
        IcyRestartProbe.tick(server);
        BionicsRestartProbe.tick(server);
    }
}
