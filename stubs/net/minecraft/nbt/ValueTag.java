/* Stand-in internal: one class for Minecraft's number, string and int-array tags (the id tells which). */
package net.minecraft.nbt;

record ValueTag(byte id, Object value) implements Tag {
    @Override
    public byte getId() { return id; }

    @Override
    public Tag copy() { return value instanceof int[] a ? new ValueTag(id, a.clone()) : this; }
}
