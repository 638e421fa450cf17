/* Stand-in for NeoForge's FMLClientSetupEvent (21.1): posted on each mod bus after common setup, client only. */
package net.neoforged.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
