/*
 * Runs the program in child JVMs, each launched through standin.boot.Launcher in a mode (gametest,
 * server or client) with JVM system properties, and checks the exit code and merged output.
 * Game-test runs compare the pass line with a reflective count of @GameTest methods, probe runs a
 * write and then a read phase in one directory, and the client and startup checks match fixed
 * lines of output. Each test gets its own temporary directory as working directory.
 */
package net.brilevo.createhorsepower;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;

import net.minecraft.gametest.framework.GameTest;
import net.brilevo.createhorsepower.gametest.CrankGames;
import net.brilevo.createhorsepower.gametest.CreateBionicsLeadGameTests;
import net.brilevo.createhorsepower.gametest.HorseModGames;
import net.brilevo.createhorsepower.gametest.IcyCompatibilityGameTests;
import net.brilevo.createhorsepower.gametest.RobotModGames;

/**
 * Starts the stand-in host as the program is started, in a fresh JVM on this test run's class path (which holds
 * target/test-classes, so the host also finds this project's game-test holders), one run per test.
 */
class HostRunsTest {
    /**
     * Turns on both optional mods in the launched host, passed as a JVM system property.
     */
    private static final String BOTH_MODS = "-Dstandin.mods=icys-better-horses,createbionics";

    @TempDir
    Path dir;

    private record Run(int code, String out) {
        void assertContains(String text) {
            assertTrue(out.contains(text), "missing \"" + text + "\" in:\n" + out);
        }

        /** Every @GameTest of the holders ran and passed. */
        void assertAllPassed(Class<?>... holders) {
            // Counts methods declared on each holder itself, inherited ones excluded, that carry
            // @GameTest.
            long tests = Stream.of(holders).flatMap(holder -> Stream.of(holder.getDeclaredMethods()))
                    .filter(method -> method.isAnnotationPresent(GameTest.class)).count();
            // The leading newline anchors the count at a line start, so expecting 2 cannot match a
            // line reading "12 passed, 0 failed".
            assertContains("\n" + tests + " passed, 0 failed");
            assertEquals(0, code, out);
        }
    }

    /**
     * Properties go before -cp and the main class, so the JVM reads them as system properties and
     * not as program arguments; classPathHead entries come first and so shadow same-named classes
     * on this test's own class path.
     */
    private static Run launch(Path cwd, List<String> classPathHead, String mode, String... properties) throws Exception {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        command.addAll(List.of(properties));
        List<String> classPath = new ArrayList<>(classPathHead);
        classPath.add(System.getProperty("java.class.path"));
        command.addAll(List.of("-cp", String.join(File.pathSeparator, classPath), "standin.boot.Launcher", mode));
        // Output goes to a file and not to a pipe, so a child that writes a lot cannot block on a
        // full buffer while waitFor runs.
        Path log = Files.createTempFile(cwd, mode, ".log");
        Process process = new ProcessBuilder(command).directory(cwd.toFile()).redirectErrorStream(true)
                .redirectOutput(log.toFile()).start();
        // A child still running after three minutes is killed and waited for, and the test then
        // fails with whatever it had logged.
        if (!process.waitFor(3, TimeUnit.MINUTES)) {
            process.destroyForcibly().waitFor();
            throw new AssertionError(mode + " run timed out:\n" + Files.readString(log));
        }
        return new Run(process.exitValue(), Files.readString(log));
    }

    private Run launch(String mode, String... properties) throws Exception {
        return launch(dir, List.of(), mode, properties);
    }

    @Test
    void vanillaGameTestsPassWithoutOtherMods() throws Exception {
        launch("gametest", "-Dneoforge.enabledGameTestNamespaces=minecraft,createhorsepower_icy")
                .assertAllPassed(CreateBionicsLeadGameTests.class, IcyCompatibilityGameTests.class);
    }

    @Test
    void projectGameTestsPassWithBothStandinMods() throws Exception {
        launch("gametest", "-Dneoforge.enabledGameTestNamespaces=createhorsepower_test", BOTH_MODS)
                .assertAllPassed(CrankGames.class, HorseModGames.class, RobotModGames.class);
    }

    /** Write and read each in a fresh JVM in the same directory, which holds the probe's sentinel. */
    private void probe(String sentinel, String phaseProperty, String expect, String... properties) throws Exception {
        Files.createFile(dir.resolve(sentinel));
        // Write runs before read, each in a separate JVM, so the read phase finds only what the
        // write phase left in this directory.
        for (String phase : List.of("write", "read")) {
            List<String> all = new ArrayList<>(List.of(properties));
            all.addAll(List.of(phaseProperty + "=" + phase, "-Dcreatehorsepower.restart.dir=" + dir.toAbsolutePath()));
            launch("server", all.toArray(String[]::new)).assertContains(expect + " " + phase + " PASS");
        }
    }

    @Test
    void restartProbeSurvivesAFreshJvm() throws Exception {
        probe(".chp-isolated-restart-probe", "-Dcreatehorsepower.restart.phase", "CHP_RESTART_PROBE");
    }

    @Test
    void bionicsRestartProbeSurvivesAFreshJvm() throws Exception {
        probe(".chp-isolated-bionics-probe", "-Dcreatehorsepower.bionicsRestartPhase", "CHP_BIONICS_RESTART",
                "-Dstandin.mods=createbionics", "-Dcreatehorsepower.bionicsExpected=true");
    }

    /**
     * The client shows the config entry, Ponder's storyboard (its base plate shown) and tag, and a tooltip whose
     * speed is the crank's.
     */
    @Test
    void clientShowsConfigPonderAndTooltip() throws Exception {
        Run run = launch("client");
        assertEquals(0, run.code(), run.out());
        // The leading newline and two spaces pin the match to an indented line of the printed
        // config.
        run.assertContains("\n  requireTamedHorse = ");
        run.assertContains("Ponder storyboard createhorsepower:horse_crank ");
        run.assertContains(" steps [showBasePlate, idle ");
        run.assertContains("Ponder tag createhorsepower:");
        Matcher crank = Pattern.compile("\nCrank speed: (\\S+) RPM").matcher(run.out());
        Matcher tooltip = Pattern.compile("\n  Speed: (\\S+) RPM").matcher(run.out());
        // find takes the first match of each pattern, so the crank's first reported speed is
        // compared with the tooltip's first.
        assertTrue(crank.find() && tooltip.find(), run.out());
        float speed = Float.parseFloat(crank.group(1));
        assertNotEquals(0.0F, speed, run.out());
        // A tolerance of 0.05 is half of the tooltip's one-decimal step, the most its rounding can
        // move a value.
        assertEquals(speed, Float.parseFloat(tooltip.group(1)), 0.05F, run.out());
    }

    /** A present BhWagonHitch without the injected method stops startup with IcyMixinPlugin's message. */
    @Test
    void mixinPluginRefusesAChangedTarget() throws Exception {
        // Flag 0 computes no frames or maxima, which a class without methods does not need.
        ClassWriter writer = new ClassWriter(0);
        // A public Java 17 class that extends Object and has no methods at all, not even a
        // constructor.
        writer.visit(Opcodes.V17, Opcodes.ACC_PUBLIC, "icy/betterhorses/net/BhWagonHitch", null, "java/lang/Object", null);
        writer.visitEnd();
        Path changed = Files.createDirectories(dir.resolve("changed/icy/betterhorses/net"));
        Files.write(changed.resolve("BhWagonHitch.class"), writer.toByteArray());
        // The changed directory leads the class path, so the launched host loads this class in
        // place of any later BhWagonHitch.
        Run run = launch(dir, List.of(dir.resolve("changed").toString()), "server",
                "-Dstandin.mods=icys-better-horses", "-Dstandin.maxTicks=1");
        assertNotEquals(0, run.code(), run.out());
        run.assertContains("Unsupported optional integration target icy.betterhorses.net.BhWagonHitch");
    }
}
