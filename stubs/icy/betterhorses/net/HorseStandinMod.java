/* Stand-in for the optional horse mod's entry point (mod id "icys-better-horses"): registers its breeds and
 * the cart gear item. The launcher constructs it only when a run names it in -Dstandin.mods. */
package icy.betterhorses.net;

import net.brilevo.createhorsepower.compat.IcyBetterHorses;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod("icys-better-horses")
public final class HorseStandinMod {
    public HorseStandinMod(IEventBus modBus) {
        var entities = DeferredRegister.create(Registries.ENTITY_TYPE, IcyBetterHorses.NAMESPACE);
        // Exactly the breeds the project recognises, so every id it names resolves to a managed horse.
        for (String breed : IcyBetterHorses.BREEDS) {
            entities.register(breed, () -> EntityType.Builder.<BreedHorse>of(BreedHorse::new, MobCategory.CREATURE)
                    .build(IcyBetterHorses.NAMESPACE + ":" + breed));
        }
        entities.register(modBus);
        var items = DeferredRegister.create(Registries.ITEM, IcyBetterHorses.NAMESPACE);
        items.register("horse_cart_gear", () -> new Item(new Item.Properties()));
        items.register(modBus);
    }
}
