/* Stand-in for NeoForge's NeoForge class (21.1): the game event bus (the real bus library), which refuses
   mod-bus events as NeoForge's does. */
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.*;
import net.neoforged.fml.event.IModBusEvent;

public final class NeoForge {
    public static final IEventBus EVENT_BUS = BusBuilder.builder().classChecker(type -> {
        if (IModBusEvent.class.isAssignableFrom(type))
            throw new IllegalArgumentException(type.getName() + " is a mod-bus event; it is not allowed on the game bus");
    }).build();

    static {
        EVENT_BUS.start();
    }

    private NeoForge() {}
}
