/* Stand-in for NeoForge's mod loading, game-test server and dedicated server: finds the annotated classes of the
   class-path directories, constructs the mods on their own buses, registers the event subscribers, posts
   registration and setup, then runs one mode. Loaded by standin.boot's transforming loader. */
package standin.host;

import java.io.InputStream;
import java.lang.reflect.*;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.registries.RegisterEvent;
import snownee.jade.api.WailaPlugin;
import standin.boot.Launcher;

/**
 * Reads the class files in the class-path directories and looks for four annotations, loading only
 * the classes that carry one. It then constructs the mods of the chosen side, posts registration
 * and runs the game tests, a ticking server or the client check. run returns 0 on success, 1 on a
 * failed check and 2 for an unknown mode, and every mode runs only after the mods are loaded.
 */
public final class Host {
    private Host() {
    }

    public static int run(String mode) throws Exception {
        Map<Class<?>, List<Class<?>>> found = scan(Mod.class, EventBusSubscriber.class, GameTestHolder.class, WailaPlugin.class);
        List<ModContainer> mods = loadMods(found, mode.equals("client") ? Dist.CLIENT : Dist.DEDICATED_SERVER);
        return switch (mode) {
            case "gametest" -> gameTests(found.get(GameTestHolder.class));
            case "server" -> server(mods);
            case "client" -> ClientMode.run(found.get(WailaPlugin.class));
            default -> {
                System.out.println("Unknown mode '" + mode + "': gametest, server or client");
                yield 2;
            }
        };
    }

    /** Reads only class-level annotations, so no class is loaded (or transformed) that is not wanted. */
    private static Map<Class<?>, List<Class<?>>> scan(Class<?>... annotations) throws Exception {
        Map<String, Class<?>> byDescriptor = new HashMap<>();
        Map<Class<?>, List<Class<?>>> found = new HashMap<>();
        for (Class<?> annotation : annotations) {
            byDescriptor.put("L" + annotation.getName().replace('.', '/') + ";", annotation);
            found.put(annotation, new ArrayList<>());
        }
        for (Path dir : Launcher.DIRECTORIES) {
            try (Stream<Path> files = Files.walk(dir)) {
                for (Path file : files.filter(file -> file.toString().endsWith(".class")).sorted().toList()) {
                    String name = dir.relativize(file).toString().replace('/', '.').replace(".class", "");
                    List<Class<?>> hits = new ArrayList<>();
                    new ClassReader(Files.readAllBytes(file)).accept(new ClassVisitor(Opcodes.ASM9) {
                        @Override
                        public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                            if (byDescriptor.containsKey(descriptor)) hits.add(byDescriptor.get(descriptor));
                            return null;
                        }
                    }, ClassReader.SKIP_CODE);
                    if (hits.isEmpty() || Launcher.hidden(name)) continue;
                    Class<?> type = Class.forName(name, false, Host.class.getClassLoader());
                    hits.forEach(annotation -> found.get(annotation).add(type));
                }
            }
        }
        return found;
    }

    /** Constructs this side's mods, registers the subscribers, then posts registration and client setup. */
    private static List<ModContainer> loadMods(Map<Class<?>, List<Class<?>>> found, Dist dist) throws Exception {
        // Common entry classes first: a client class may use what they register.
        List<Class<?>> entries = found.get(Mod.class).stream()
                .filter(type -> List.of(type.getAnnotation(Mod.class).dist()).contains(dist))
                .sorted(Comparator.comparingInt(type -> -type.getAnnotation(Mod.class).dist().length)).toList();
        Map<String, ModContainer> containers = new LinkedHashMap<>();
        for (Class<?> entry : entries) {
            String id = entry.getAnnotation(Mod.class).value();
            String version = Launcher.standinMod(entry.getName()) != null ? "0-standin" : Launcher.VERSIONS.getOrDefault(id, "0");
            containers.computeIfAbsent(id, key -> new ModContainer(id, version));
        }
        List<ModContainer> mods = List.copyOf(containers.values());
        ModList.of(mods);
        for (Class<?> entry : entries) construct(entry, containers.get(entry.getAnnotation(Mod.class).value()), dist);
        for (Class<?> subscriber : found.get(EventBusSubscriber.class)) {
            EventBusSubscriber info = subscriber.getAnnotation(EventBusSubscriber.class);
            ModContainer owner = containers.get(info.modid());
            if (owner == null || !List.of(info.value()).contains(dist)) continue;
            (info.bus() == EventBusSubscriber.Bus.MOD ? owner.getEventBus() : NeoForge.EVENT_BUS).register(subscriber);
        }
        // Only these four registries get a RegisterEvent, while NeoForge posts one for every
        // registry.
        for (var key : List.of(Registries.BLOCK, Registries.ITEM, Registries.ENTITY_TYPE, Registries.BLOCK_ENTITY_TYPE)) {
            Registry<?> registry = BuiltInRegistries.REGISTRY.get(key.location());
            mods.forEach(mod -> mod.getEventBus().post(new RegisterEvent(key, registry)));
        }
        // No common setup event is posted here, unlike NeoForge, which posts FMLCommonSetupEvent
        // on both sides before client setup.
        if (dist == Dist.CLIENT) mods.forEach(mod -> mod.getEventBus().post(new FMLClientSetupEvent()));
        return mods;
    }

    /** Passes each constructor parameter what its type asks for, as NeoForge does. */
    private static void construct(Class<?> entry, ModContainer mod, Dist dist) throws Exception {
        Constructor<?> constructor = entry.getDeclaredConstructors()[0];
        Map<Class<?>, Object> offered = Map.of(IEventBus.class, mod.getEventBus(), ModContainer.class, mod, Dist.class, dist);
        constructor.setAccessible(true);
        try {
            constructor.newInstance(Stream.of(constructor.getParameterTypes()).map(offered::get).toArray());
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Constructing mod " + mod.getModId() + " failed", e.getCause());
        }
    }

    /** Every static @GameTest of the enabled namespaces, each on its own far area of one server's overworld. */
    private static int gameTests(List<Class<?>> holders) {
        String enabled = System.getProperty("neoforge.enabledGameTestNamespaces", "").replace(" ", "");
        MinecraftServer server = new MinecraftServer(null);
        int passed = 0, failed = 0;
        // Tests run one after another, each ticking to its end before the next starts, unlike
        // vanilla, which runs a batch of tests together.
        for (Class<?> holder : holders.stream().sorted(Comparator.comparing(Class::getName)).toList()) {
            String namespace = holder.getAnnotation(GameTestHolder.class).value();
            if (!enabled.isEmpty() && !List.of(enabled.split(",")).contains(namespace)) continue;
            for (Method method : Stream.of(holder.getDeclaredMethods()).sorted(Comparator.comparing(Method::getName)).toList()) {
                GameTest test = method.getAnnotation(GameTest.class);
                if (test == null || !Modifier.isStatic(method.getModifiers())) continue;
                // Every holder here has @PrefixGameTestTemplate(false): template names are used as given.
                String failure = runTest(server, method, test, "data/" + namespace + "/structure/" + test.template() + ".nbt",
                        new BlockPos((passed + failed) * 64, 64, 0));
                String name = namespace + ":" + holder.getSimpleName() + "." + method.getName();
                System.out.println(failure == null ? "PASS " + name : "FAIL " + name + ": " + failure);
                if (failure == null) passed++;
                else failed++;
            }
        }
        System.out.println(passed + " passed, " + failed + " failed");
        return failed > 0 || passed == 0 ? 1 : 0;
    }

    /** Null when the test succeeded, else why it failed. */
    private static String runTest(MinecraftServer server, Method method, GameTest test, String structure, BlockPos origin) {
        try (InputStream in = Host.class.getClassLoader().getResourceAsStream(structure)) {
            if (in == null) return "Missing structure " + structure;
            // The structures are blank: only their size is read; the far area of the empty world is the test's.
            if (!NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap()).contains("size", Tag.TAG_LIST))
                return "Structure " + structure + " has no size";
            GameTestHelper helper = new GameTestHelper(server.overworld(), origin);
            method.setAccessible(true);
            method.invoke(null, helper);
            for (int tick = 0; !helper.isSucceeded(); tick++) {
                if (tick >= test.timeoutTicks()) return "timed out after " + test.timeoutTicks() + " ticks";
                server.tickServer();
                helper.tick();
            }
            return null;
        } catch (Throwable e) {
            return describe(e instanceof InvocationTargetException ? e.getCause() : e);
        }
    }

    private static String describe(Throwable failure) {
        String text = failure.getMessage() != null ? failure.getMessage() : failure.getClass().getName();
        return failure.getCause() != null ? text + " (" + describe(failure.getCause()) + ")" : text;
    }

    /** A dedicated server in ./world, ticked until something halts it (the restart probes) or the tick limit. */
    private static int server(List<ModContainer> mods) {
        MinecraftServer server = new MinecraftServer(Path.of("world"));
        System.out.println("Server started in " + Path.of("world").toAbsolutePath() + " with "
                + mods.stream().map(mod -> mod.getModId() + " " + mod.getModInfo().getVersion()).toList());
        int limit = Integer.getInteger("standin.maxTicks", 12000), ticks = 0;
        // Unlike a dedicated server, which runs until it is stopped, this loop also ends after
        // standin.maxTicks ticks, 12000 unless that property is set.
        for (; server.isRunning() && ticks < limit; ticks++) server.tickServer();
        server.stopServer();
        System.out.println("Server stopped after " + ticks + " ticks");
        return 0;
    }
}
