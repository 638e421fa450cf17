package net.brilevo.createhorsepower.content.attachment;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.brilevo.createhorsepower.platform.CHPApi;

/**
 * A way of binding a worker to a crank: which items and entities it applies to, how the worker is
 * held, and what happens to the item used.
 */
public record AttachmentProfile(ResourceLocation id, int priority, Set<ResourceLocation> items,
                                Set<ResourceLocation> itemTags, AttachmentMode mode, float tetherRange,
                                Set<ResourceLocation> entities, Set<ResourceLocation> entityTags,
                                Set<ResourceLocation> excludedEntities, boolean consumesItem,
                                boolean returnsItem, float outputMultiplier) {
    /** The plain lead: the worker stays leashed to the crank's knot and the lead is not consumed. */
    public static final AttachmentProfile LEAD = new AttachmentProfile(CHPApi.modId("lead"), 0,
            Set.of(CHPApi.id("minecraft", "lead")), Set.of(), AttachmentMode.VANILLA_LEASH, 0.0F,
            Set.of(), Set.of(), Set.of(), false, true, 1.0F);
}
