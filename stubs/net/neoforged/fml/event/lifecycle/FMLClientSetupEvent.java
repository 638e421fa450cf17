/* Stand-in for NeoForge's FMLClientSetupEvent (21.1): posted on each mod bus after registration, client only. */
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class FMLClientSetupEvent extends Event implements IModBusEvent {
}
