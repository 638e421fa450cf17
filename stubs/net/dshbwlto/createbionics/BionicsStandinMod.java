/* Stand-in for the optional robot mod's entry point (mod id "createbionics"): registers the oxhauler only.
 * The launcher constructs it only when a run names it in -Dstandin.mods. */
package net.dshbwlto.createbionics;

import net.dshbwlto.createbionics.entity.custom.OxhaulerEntity;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod("createbionics")
public final class BionicsStandinMod {
    public BionicsStandinMod(IEventBus modBus) {
        var entities = DeferredRegister.create(Registries.ENTITY_TYPE, "createbionics");
        entities.register("oxhauler", () -> EntityType.Builder.<OxhaulerEntity>of(OxhaulerEntity::new, MobCategory.MISC)
                .build("createbionics:oxhauler"));
        entities.register(modBus);
    }
}
