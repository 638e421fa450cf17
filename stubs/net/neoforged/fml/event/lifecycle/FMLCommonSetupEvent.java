/* Stand-in for NeoForge's FMLCommonSetupEvent (21.1): posted on each mod bus after registration. */
package net.neoforged.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
