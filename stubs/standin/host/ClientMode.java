/* Stand-in for what a NeoForge client shows of the mod, without rendering: the config screen's entries, what Ponder
   and Jade were given, and the Jade tooltip of a crank a horse works. Only host API and registry ids, no mod class. */
package standin.host;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import snownee.jade.api.*;
import snownee.jade.api.config.IPluginConfig;

/**
 * Prints what a client would show of the createhorsepower mod and returns 0 only when the config
 * screen has entries, Ponder registered a storyboard and a tag with nothing missing, the crank's
 * block entity is kinetic and the Jade tooltip has lines. It builds the given Jade plugins and
 * keeps each provider with its key class. It then leashes a tamed horse beside a crank, uses a
 * lead on the crank and ticks 40 times before asking the matching providers for data and tooltip
 * lines.
 */
final class ClientMode {
    private static final ResourceLocation CRANK = ResourceLocation.fromNamespaceAndPath("createhorsepower", "horse_crank");

    private ClientMode() {
    }

    /** 0 when the config entries, Ponder's storyboard and tag and the tooltip are all there. */
    static int run(List<Class<?>> jadePlugins) throws Exception {
        ModContainer mod = ModList.get().getModContainerById(CRANK.getNamespace()).orElseThrow();
        Screen screen = mod.getCustomExtension(IConfigScreenFactory.class).map(f -> f.createScreen(mod, null)).orElse(null);
        List<String> entries = screen instanceof ConfigurationScreen config ? config.entries() : List.of();
        System.out.println("Config screen: " + (screen == null ? "MISSING" : screen.getTitle().getString()));
        entries.forEach(entry -> System.out.println("  " + entry));

        PonderIndex.registerAll();
        List<String> ponder = PonderIndex.REGISTERED;
        ponder.forEach(line -> System.out.println("Ponder " + line));
        boolean ponderComplete = ponder.stream().anyMatch(line -> line.startsWith("storyboard "))
                && ponder.stream().anyMatch(line -> line.startsWith("tag ")) && ponder.stream().noneMatch(line -> line.contains("MISSING"));
        if (!ponderComplete) System.out.println("Ponder: MISSING storyboard, tag or schematic");

        List<IServerDataProvider<BlockAccessor>> data = new ArrayList<>();
        List<IBlockComponentProvider> components = new ArrayList<>();
        List<Class<?>> dataKeys = new ArrayList<>(), componentKeys = new ArrayList<>();
        for (Class<?> type : jadePlugins) {
            IWailaPlugin plugin = (IWailaPlugin) type.getDeclaredConstructor().newInstance();
            plugin.register((provider, key) -> { data.add(provider); dataKeys.add(key); });
            plugin.registerClient((provider, key) -> { components.add(provider); componentKeys.add(key); });
            System.out.println("Jade plugin " + type.getName() + " registered; providers now: " + data.size()
                    + " server data, " + components.size() + " component");
        }
        if (!BuiltInRegistries.BLOCK.containsKey(CRANK)) {
            System.out.println("Crank: MISSING block " + CRANK);
            return 1;
        }
        // A player's lead brings a tamed horse to a crank on a stone floor; 40 ticks later Jade looks at the crank.
        MinecraftServer server = new MinecraftServer(null);
        ServerLevel level = server.overworld();
        BlockPos pos = new BlockPos(0, 64, 0);
        for (int i = 0; i < 81; i++) level.setBlock(pos.offset(i / 9 - 4, -1, i % 9 - 4), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(pos, BuiltInRegistries.BLOCK.get(CRANK).defaultBlockState(), 3);
        Horse horse = EntityType.HORSE.create(level);
        horse.setTamed(true);
        horse.moveTo(pos.getX() + 2.5, pos.getY(), pos.getZ() + 0.5, 0, 0);
        level.addFreshEntity(horse);
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "Player"),
                ClientInformation.createDefault());
        player.moveTo(pos.getX() + 1.5, pos.getY(), pos.getZ() + 1.5, 0, 0);
        ItemStack lead = new ItemStack(Items.LEAD);
        player.setItemInHand(InteractionHand.MAIN_HAND, lead);
        horse.setLeashedTo(player, true);
        System.out.println("Lead on crank: " + level.getBlockState(pos).useItemOn(lead, level, player,
                InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)));
        for (int tick = 0; tick < 40; tick++) server.tickServer();

        BlockAccessor accessor = new BlockAccessor(level, pos);
        for (int i = 0; i < data.size(); i++) {
            // Server data goes straight into the accessor in the same process, whereas Jade fills
            // it on the server and sends it to the client.
            if (dataKeys.get(i).isInstance(accessor.getBlockEntity())) data.get(i).appendServerData(accessor.getServerData(), accessor);
        }
        List<Component> lines = new ArrayList<>();
        for (int i = 0; i < components.size(); i++) {
            if (componentKeys.get(i).isInstance(accessor.getBlock())) components.get(i).appendTooltip(lines::add, accessor, new IPluginConfig() {
            });
        }
        System.out.println("Jade tooltip of " + CRANK + (lines.isEmpty() ? ": MISSING" : ":"));
        lines.forEach(line -> System.out.println("  " + line.getString()));
        boolean kinetic = accessor.getBlockEntity() instanceof KineticBlockEntity;
        System.out.println("Crank speed: " + (kinetic ? ((KineticBlockEntity) accessor.getBlockEntity()).getSpeed() + " RPM" : "MISSING"));
        return !entries.isEmpty() && ponderComplete && kinetic && !lines.isEmpty() ? 0 : 1;
    }
}
