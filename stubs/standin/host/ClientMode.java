/* Stand-in for what a NeoForge client shows of the mod, without rendering: the config screen's entries, what Ponder
   and Jade were given, and the Jade tooltip of a crank a horse works. Only host API and registry ids, no mod class. */
package standin.host;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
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

final class ClientMode {
    private static final ResourceLocation CRANK = ResourceLocation.fromNamespaceAndPath("createhorsepower", "horse_crank");

    private ClientMode() {
    }

    /** 0 when the screen, Ponder's storyboard and tag and the tooltip are all there. */
    static int run(List<Class<?>> jadePlugins) throws Exception {
        boolean complete = configScreen() & ponder();
        List<Map.Entry<Class<?>, IServerDataProvider<BlockAccessor>>> data = new ArrayList<>();
        List<Map.Entry<Class<?>, IBlockComponentProvider>> components = new ArrayList<>();
        for (Class<?> type : jadePlugins) {
            IWailaPlugin plugin = (IWailaPlugin) type.getDeclaredConstructor().newInstance();
            plugin.register((provider, key) -> data.add(Map.entry(key, provider)));
            plugin.registerClient((provider, key) -> components.add(Map.entry(key, provider)));
            System.out.println("Jade plugin " + type.getName() + ": " + data.size() + " server data, "
                    + components.size() + " component providers in all");
        }
        return complete & tooltip(data, components) ? 0 : 1;
    }

    private static boolean configScreen() {
        ModContainer mod = ModList.get().getModContainerById(CRANK.getNamespace()).orElse(null);
        IConfigScreenFactory factory = mod == null ? null : mod.getCustomExtension(IConfigScreenFactory.class).orElse(null);
        Screen screen = factory == null ? null : factory.createScreen(mod, null);
        List<String> entries = screen instanceof ConfigurationScreen config ? config.entries() : List.of();
        System.out.println("Config screen: " + (screen == null ? "MISSING" : screen.getTitle().getString()));
        entries.forEach(entry -> System.out.println("  " + entry));
        return !entries.isEmpty();
    }

    private static boolean ponder() {
        PonderIndex.registerAll();
        boolean schematics = true;
        for (PonderIndex.StoryBoard board : PonderIndex.STORYBOARDS) {
            schematics &= board.schematicFound();
            System.out.println("Ponder storyboard: " + board.component() + " scene " + board.sceneId() + " \"" + board.title()
                    + "\" schematic " + board.schematic() + (board.schematicFound() ? "" : " MISSING") + " tags " + board.tags());
        }
        PonderIndex.TAGS.forEach((id, tag) -> System.out.println("Ponder tag: " + id + " \"" + tag.title() + "\" "
                + tag.description() + (tag.inIndex() ? " (in index)" : "") + " items " + tag.items()));
        if (PonderIndex.STORYBOARDS.isEmpty() || PonderIndex.TAGS.isEmpty()) System.out.println("Ponder: MISSING");
        return schematics && !PonderIndex.STORYBOARDS.isEmpty() && !PonderIndex.TAGS.isEmpty();
    }

    /** A player's lead brings a tamed horse to a crank on a stone floor; 40 ticks later Jade looks at the crank. */
    private static boolean tooltip(List<Map.Entry<Class<?>, IServerDataProvider<BlockAccessor>>> data,
                                   List<Map.Entry<Class<?>, IBlockComponentProvider>> components) {
        if (!BuiltInRegistries.BLOCK.containsKey(CRANK)) {
            System.out.println("Crank: MISSING block " + CRANK);
            return false;
        }
        MinecraftServer server = new MinecraftServer(null);
        ServerLevel level = server.overworld();
        BlockPos pos = new BlockPos(0, 64, 0);
        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -4; dz <= 4; dz++) level.setBlock(pos.offset(dx, -1, dz), Blocks.STONE.defaultBlockState(), 3);
        }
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
        data.stream().filter(entry -> entry.getKey().isInstance(accessor.getBlockEntity()))
                .forEach(entry -> entry.getValue().appendServerData(accessor.getServerData(), accessor));
        List<Component> lines = new ArrayList<>();
        IPluginConfig config = new IPluginConfig() {
        };
        components.stream().filter(entry -> entry.getKey().isInstance(accessor.getBlock()))
                .forEach(entry -> entry.getValue().appendTooltip(lines::add, accessor, config));
        System.out.println("Jade tooltip of " + CRANK + (lines.isEmpty() ? ": MISSING" : ":"));
        lines.forEach(line -> System.out.println("  " + line.getString()));
        boolean kinetic = accessor.getBlockEntity() instanceof KineticBlockEntity;
        System.out.println("Crank speed: " + (kinetic ? ((KineticBlockEntity) accessor.getBlockEntity()).getSpeed() + " RPM" : "MISSING"));
        return kinetic && !lines.isEmpty();
    }
}
