/* Stand-in for NeoForge's NeoForge class (21.1): the game event bus (the real bus library). */
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.*;

public final class NeoForge {
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();

    static {
        EVENT_BUS.start();
    }

    private NeoForge() {}
}
