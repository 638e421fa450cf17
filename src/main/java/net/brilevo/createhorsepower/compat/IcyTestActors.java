/*
 * Creates player actors for GameTests through reflection, using whichever GameTestHelper method or
 * ServerPlayer constructor the running game provides. survival tries one helper signature and
 * falls back to another. serverPlayer scans public constructors for a matching leading parameter
 * list. Both methods wrap reflection failures in IllegalStateException.
 */
package net.brilevo.createhorsepower.compat;

import com.mojang.authlib.GameProfile;

import java.lang.reflect.Constructor;
import java.util.UUID;

import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

/** Creates isolated GameTest actors without depending on the method and constructor signatures of any one version. */
public final class IcyTestActors {
    private IcyTestActors() {
    }

    public static Player survival(GameTestHelper helper) {
        try {
            // makeMockPlayer(GameType) is tried first. Only a NoSuchMethodException falls through
            // to the no-argument makeMockSurvivalPlayer; any other reflection error reaches the
            // outer catch.
            try {
                return (Player) GameTestHelper.class.getMethod("makeMockPlayer", GameType.class)
                    .invoke(helper, GameType.SURVIVAL);
            } catch (NoSuchMethodException oldVersion) {
                return (Player) GameTestHelper.class.getMethod("makeMockSurvivalPlayer").invoke(helper);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create isolated test actor", e);
        }
    }

    public static ServerPlayer serverPlayer(GameTestHelper helper) {
        try {
            // A random UUID for each call keeps every actor distinct from others created in the
            // same run.
            GameProfile profile = new GameProfile(UUID.randomUUID(), "chp-icy-test");
            for (Constructor<?> constructor : ServerPlayer.class.getConstructors()) {
                Class<?>[] parameters = constructor.getParameterTypes();
                // Only constructors starting with server, level and profile are considered. Those
                // with three or four parameters are used, and any other length is skipped.
                if (parameters.length < 3
                        || parameters[0] != MinecraftServer.class
                        || parameters[1] != ServerLevel.class
                        || parameters[2] != GameProfile.class) {
                    continue;
                }
                if (parameters.length == 3) {
                    return (ServerPlayer) constructor.newInstance(
                        helper.getLevel().getServer(), helper.getLevel(), profile);
                }
                if (parameters.length == 4) {
                    // The fourth argument is built by calling a static createDefault on that
                    // parameter's own type, with null as the invoke target because the method is
                    // static.
                    Object clientInformation = parameters[3].getMethod("createDefault").invoke(null);
                    return (ServerPlayer) constructor.newInstance(
                        helper.getLevel().getServer(), helper.getLevel(), profile, clientInformation);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create isolated server test actor", e);
        }
        // Reached only when no public constructor matched a supported shape.
        throw new IllegalStateException("No supported ServerPlayer constructor on this Minecraft version");
    }
}
