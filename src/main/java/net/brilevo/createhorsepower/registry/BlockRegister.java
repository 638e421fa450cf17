/*
 * Declares the crank's block, its block item and its block entity type in three deferred
 * registers, which are filled only once register hands them to the mod event bus; the holders
 * resolve only after that registration has run.
 */
package net.brilevo.createhorsepower.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.brilevo.createhorsepower.CHPConstants;
import net.brilevo.createhorsepower.blocks.horse_crank.HorseCrankBlock;
import net.brilevo.createhorsepower.blocks.horse_crank.HorseCrankTileEntity;

/** The crank block, its item (what the block drops) and its block entity type. */
public final class BlockRegister {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(CHPConstants.MODID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(CHPConstants.MODID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, CHPConstants.MODID);

    /**
     * strength(2.0F) sets hardness and blast resistance alike; the id horse_crank is shared by the
     * block, its item and its block entity type.
     */
    public static final DeferredBlock<HorseCrankBlock> HORSE_CRANK = BLOCKS.register("horse_crank",
            () -> new HorseCrankBlock(BlockBehaviour.Properties.of().strength(2.0F)));
    public static final DeferredItem<BlockItem> HORSE_CRANK_ITEM = ITEMS.registerSimpleBlockItem(HORSE_CRANK);
    /**
     * The supplier reads HORSE_CRANK while registering, which works because NeoForge registers
     * blocks before block entity types; build takes null for the data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HorseCrankTileEntity>> HORSE_CRANK_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("horse_crank",
                    () -> BlockEntityType.Builder.of(HorseCrankTileEntity::new, HORSE_CRANK.get()).build(null));

    private BlockRegister() {
    }

    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
    }
}
